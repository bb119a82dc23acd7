/*
 * Shows a title-less dialog from the overlaydialog layout, with an "Ok" button and a close icon.
 * It is built the same way as GrantDialog. The builder holds the activity, an optional confirm
 * callback and a cancelable flag, and show() creates, wires and displays the dialog.
 */
package com.brileto.colorphonecallscreen.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.brileto.colorphonecallscreen.R;

public class OverlayDialog {
    /**
     * Static field: each show() overwrites it. Each dialog's listeners act on that dialog alone.
     */
    static Dialog dialog;

    private OverlayDialog(OverlayDialogBuilder overlayDialogBuilder) {
    }

    public static class OverlayDialogBuilder {
        private ActionCallback callback;

        private Activity activity;
        /**
         * Defaults to false, so the back key does not close the dialog unless setCancelable(true)
         * is called.
         */
        private boolean cancelable;

        public OverlayDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public OverlayDialogBuilder setCallback(ActionCallback actionCallback) {
            this.callback = actionCallback;
            return this;
        }

        public OverlayDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public OverlayDialog show() {
            final Dialog dialog = OverlayDialog.dialog = new Dialog(activity);
            // Must come before setContentView, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(cancelable);
            dialog.setContentView(R.layout.overlaydialog);
            Button button = dialog.findViewById(R.id.positiveBtn);
            ImageView imageView = dialog.findViewById(R.id.dialogcancel);
            button.setText("Ok");
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // With a callback, Ok runs onConfirm and then dismisses; without one it only
            // dismisses, as the close icon does.
            if (callback != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        callback.onConfirm();
                        dialog.dismiss();
                    }
                });
            } else {
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
            dialog.show();
            // The returned object holds no reference to the dialog, so callers in this package can
            // reach it only through the static field.
            return new OverlayDialog(this);
        }
    }
}
