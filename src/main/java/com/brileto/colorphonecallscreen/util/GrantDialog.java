/*
 * Shows a title-less dialog built from the notaccessdialog layout, with a "Grant" button and a
 * close icon. The builder collects the host activity, an optional confirm callback and a
 * cancelable flag. show() then creates, wires and displays the dialog in one call, and the
 * GrantDialog it returns carries no state.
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

public class GrantDialog {
    private GrantDialog(GrantDialogBuilder grantDialogBuilder) {
    }

    public static class GrantDialogBuilder {
        private Activity activity;
        private ActionCallback callback;
        /**
         * Defaults to false, so the back key does not close the dialog unless setCancelable(true)
         * is called.
         */
        private boolean cancelable;

        public GrantDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public GrantDialogBuilder setCallback(ActionCallback actionCallback) {
            this.callback = actionCallback;
            return this;
        }

        public GrantDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public GrantDialog show() {
            // Needs a live activity, because the dialog is attached to its window.
            final Dialog dialog = new Dialog(activity);
            // requestWindowFeature must come before setContentView, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(cancelable);
            dialog.setContentView(R.layout.notaccessdialog);
            Button button = dialog.findViewById(R.id.positiveBtn);
            ImageView imageView = dialog.findViewById(R.id.dialogcancel);
            button.setText("Grant");
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // With a callback, Grant runs onConfirm before dismissing; without one it only
            // dismisses, like the close icon.
            if (GrantDialogBuilder.this.callback != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        GrantDialogBuilder.this.callback.onConfirm();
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
            return new GrantDialog(this);
        }
    }
}
