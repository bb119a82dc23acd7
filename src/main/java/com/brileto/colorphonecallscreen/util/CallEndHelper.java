/*
 * Ends the current call in one of two ways, chosen by API level. On API 21 and above,
 * endCallOrOpenActivity sends a headset-hook press to the telecom media session, found through the
 * notification listener component. Below that it starts the ACAc activity instead.
 * endCallByTelephony is a separate path that reaches endCall through reflection on
 * TelephonyManager.
 */
package com.brileto.colorphonecallscreen.util;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.brileto.colorphonecallscreen.activities.ACAc;
import com.brileto.colorphonecallscreen.service.NLSer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallEndHelper {
    // Sends a headset-hook press to the telecom media session
    @TargetApi(21)
    private static void endCallByMediaSession(Context context) {
        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager != null) {
            try {
                // getActiveSessions throws a SecurityException unless the NLSer component is an
                // enabled notification listener; the catch below logs it and nothing is sent.
                for (MediaController mediaController : mediaSessionManager.getActiveSessions(new ComponentName(context, NLSer.class))) {
                    if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                        // A down event followed by an up event forms one full button press;
                        // returning after the first telecom session sends it only once.
                        mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                        mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Ends the call through the hidden ITelephony interface
    public static void endCallByTelephony(Context context) {
        // Locking on the class keeps two threads from running the reflective lookup and endCall at
        // the same time.
        synchronized (CallEndHelper.class) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method method = null;
            try {
                // If the lookup fails, method stays null and the setAccessible call below throws a
                // NullPointerException, which is caught.
                method = telephonyManager.getClass().getDeclaredMethod("getITelephony");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            try {
                // Failures from the lookup and the invoke calls, such as an interface that is not
                // there, are logged and swallowed, so the caller cannot tell whether the call ended.
                method.setAccessible(true);
                Object telephony = method.invoke(telephonyManager);
                telephony.getClass().getDeclaredMethod("endCall").invoke(telephony);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public static void endCallOrOpenActivity(Context context) {
        // SDK_INT above 20 means API 21 or later, where MediaSessionManager exists.
        if (Build.VERSION.SDK_INT > 20) {
            endCallByMediaSession(context);
            return;
        }
        Intent intent = new Intent(context, ACAc.class);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK and
        // EXCLUDE_FROM_RECENTS put it in a fresh task that is hidden from recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
