package c.b.a;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Stand-in for the keep-alive helper that the shrunk build calls by this name: has the given
 * service started again every that many seconds by the alarm manager.
 */
public class b_2 {
    public static void b(Context context, Class<?> service, int seconds) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        PendingIntent restart = PendingIntent.getService(context, 0, new Intent(context, service),
                PendingIntent.FLAG_UPDATE_CURRENT);
        long interval = seconds * 1000L;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, interval, restart);
    }
}
