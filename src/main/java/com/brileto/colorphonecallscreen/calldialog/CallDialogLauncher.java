/*
 * Creates a CallDialog and shows it as an overlay window, so it can appear outside any activity.
 */
package com.brileto.colorphonecallscreen.calldialog;

import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.brileto.colorphonecallscreen.model.ResourceEntity;

public class CallDialogLauncher {
    public static void show(Context context, String phoneNumber, ResourceEntity contact) {
        try {
            CallDialog callDialog = new CallDialog(context, phoneNumber, contact);
            Window window = callDialog.getWindow();
            if (window != null) {
                int windowType;
                // From API 26, app overlays must use TYPE_APPLICATION_OVERLAY; older releases use
                // TYPE_SYSTEM_ALERT. The type is set before show, so it applies when the window is
                // added.
                if (Build.VERSION.SDK_INT >= 26) {
                    windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                window.setType(windowType);
            }
            // A failure here is printed and dropped, and the caller gets no signal.
            callDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
