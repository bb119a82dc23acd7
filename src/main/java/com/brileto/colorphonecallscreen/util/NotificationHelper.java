/*
 * Posts a weekly reminder notification that opens HomeAc, timed by a stamp kept in PrefsStore.
 * Once the reminder is posted the stamp is set to -1, so it fires at most once per stored time.
 */
package com.brileto.colorphonecallscreen.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;

import com.brileto.colorphonecallscreen.R;
import com.brileto.colorphonecallscreen.activities.HomeAc;

public class NotificationHelper {
    // Shows a reminder once seven days have passed since the stored time
    public static void showNotification(Context context) {
        // The stamp is 0 when never set, so the first call on a fresh install already passes the
        // seven-day test.
        long lastDays = PrefsStore.getLastDays();
        // A negative stamp, written after notifying, stops further reminders until a new time is
        // stored.
        if (lastDays >= 0 && System.currentTimeMillis() - lastDays >= DateUtils.WEEK_IN_MILLIS) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "BrileTo");
            Intent intent = new Intent(context, HomeAc.class);
            intent.putExtra("push", "Seven");
            // FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces its extras with
            // these.
            PendingIntent activity = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(activity);
            builder.setSmallIcon(R.drawable.not_icon_96);
            builder.setContentTitle(context.getString(R.string.Color_your_Phone));
            builder.setContentText(context.getString(R.string.Makeyour_own_Caller_screen_unique));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //区分渠道
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel notificationChannel = new NotificationChannel("com.brileto.colorphonecallscreen_notfication_N", "BrileTo", NotificationManager.IMPORTANCE_DEFAULT);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                    builder.setChannelId("com.brileto.colorphonecallscreen_notfication_N");
                }
            }
            if (notificationManager != null) {
                // A fixed id means a later reminder replaces this one rather than stacking with
                // it.
                notificationManager.notify(100102, builder.build());
                // The stamp is written only after notify, so a missing NotificationManager leaves
                // it unchanged and the check passes again next time.
                PrefsStore.setLastDays(-1L);
            }
        }
    }
}
