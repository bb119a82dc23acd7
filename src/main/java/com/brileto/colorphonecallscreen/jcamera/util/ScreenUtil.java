/*
 * Keeps one wake lock and one keyguard lock in static fields so that wakeUp and release share them
 * across callers. wakeUp creates each lock only while its field is null, so repeated calls do not
 * stack locks. release frees both locks and nulls the fields so a later wakeUp can acquire them
 * again. The class also reports the default display's width in pixels.
 */
package com.brileto.colorphonecallscreen.jcamera.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {
    private static PowerManager.WakeLock wakeLock;
    private static KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Turns the screen on and lifts the keyguard for the call screen; release gives both back.
     */
    @SuppressWarnings("deprecation")
    public static void wakeUp(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "colorphone:call");
            // The 60 000 ms timeout lets the lock lapse on its own if release is never called.
            wakeLock.acquire(60 * 1000L);
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardLock == null) {
            keyguardLock = keyguardManager.newKeyguardLock("colorphone:call");
            keyguardLock.disableKeyguard();
        }
    }

    public static void release() {
        if (wakeLock != null) {
            // isHeld is checked because the timed acquire may already have expired, and releasing
            // an unheld lock throws.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metric = new DisplayMetrics();

        WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // If no WindowManager is returned, the metrics keep their default fields and the width
        // comes back as 0.
        if (winMgr != null) winMgr.getDefaultDisplay().getMetrics(metric);

        return metric.widthPixels;
    }
}
