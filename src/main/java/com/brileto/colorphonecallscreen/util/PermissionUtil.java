/*
 * Checks and requests what the call screen relies on: the camera and contacts permissions, overlay
 * drawing and notification-listener access. It also opens the settings and guide screens for them.
 * On API 23 and above, checks use the runtime permission API; below that they fall back to
 * version-based answers or a trial camera open. hasPermission, isCameraAvailable and
 * isNotificationListenerEnabled catch failures and report false.
 */
package com.brileto.colorphonecallscreen.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.brileto.colorphonecallscreen.MyApplication;
import com.brileto.colorphonecallscreen.activities.GuideAc;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

public class PermissionUtil {
    //区分sdk版本
    public static boolean hasCameraPermission(Context context) {
        // API 23 and above grant the camera at run time. API 21 and 22 grant it at install and
        // count as true. Below 21 the answer is false.
        if (Build.VERSION.SDK_INT >= 23) {
            return hasPermission(context, Manifest.permission.CAMERA);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            return true;
        }
        return false;
    }

    public static boolean hasPermission(Context context, String permission) {
        boolean granted = false;
        try {
            // Any exception counts as not granted.
            int result = ContextCompat.checkSelfPermission(context, permission);
            if (result == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
            return granted;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    public static boolean hasCameraAccess(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            return hasPermission(context, Manifest.permission.CAMERA);
        }
        // Below API 23 there is no runtime grant to check, so actually opening the camera decides.
        return isCameraAvailable();
    }

    // Tries to open the camera to see whether it can be used
    public static boolean isCameraAvailable() {
        Camera camera = null;
        boolean available = false;
        try {
            // Camera.open returns null when there is no back-facing camera; the next call on it
            // then throws, and the catch turns that into false.
            camera = Camera.open();
            camera.setParameters(camera.getParameters());
            available = true;
        } catch (Exception e) {
            available = false;
        }
        if (camera != null) {
            try {
                // The camera is released so it is free again for other code, including the caller.
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return available;

    }
    public static boolean hasContactsPermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_CONTACTS);
    }
    public static boolean openNotificationSettings(Context context) {
        try {
            // The first attempt uses the public notification-listener settings action. If no
            // activity handles it, the explicit Settings component below is tried, and false means
            // both attempts failed.
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException notFound) {
            try {
                Intent intent2 = new Intent();
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity"));
                intent2.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                context.startActivity(intent2);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
    public static boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return Settings.canDrawOverlays(MyApplication.getInstance());
    }

    public static boolean isNotificationListenerEnabled() {
        boolean enabled = false;
        try {
            String packageName = MyApplication.getInstance().getPackageName();
            String listeners = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), "enabled_notification_listeners");
            if (listeners != null) {
                // The secure setting lists enabled listener components separated by colons, so a
                // substring test for the package name finds this app's listener.
                enabled = listeners.contains(packageName);
            }
            return enabled;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    public static void requestPermissions(Context context, Action<List<String>> onGranted,
            Action<List<String>> onDenied) {
        // Only the camera permission is requested; onGranted or onDenied receives the list of
        // permissions in that outcome.
        AndPermission.with(context).runtime().permission(Permission.CAMERA).onGranted(onGranted).onDenied(onDenied).start();
    }

    public static void openGuideDelayed(final Activity activity) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, usually the main thread. The guide screen opens 500 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                activity.startActivity(new Intent(activity, GuideAc.class));
            }
        }, 500);
    }
}
