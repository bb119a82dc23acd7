/*
 * Long-running unbound service that registers two receivers: OutgoingCallReceiver for
 * outgoing-call and phone-state broadcasts, and ScreenOffReceiver for screen-off. On API 26 and
 * above, unless AppUtils reports that foreground starts are blocked, it first creates a
 * notification channel and goes foreground. Each start command launches SchedSer when that service
 * is not already running. onDestroy starts MySer again before unregistering both receivers.
 */
package com.brileto.colorphonecallscreen.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;

import com.brileto.colorphonecallscreen.receiver.OutgoingCallReceiver;
import com.brileto.colorphonecallscreen.receiver.ScreenOffReceiver;
import com.brileto.colorphonecallscreen.util.AppUtils;
import com.brileto.colorphonecallscreen.util.Logger;

public class MySer extends Service {

    private ScreenOffReceiver screenOffReceiver;
    private OutgoingCallReceiver outgoingCallReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Logger.debug) Logger.logError("CallerDebug", "MySer");
        // N_MR1 is API 25, so this branch covers API 26 and above. There, a service started
        // through startForegroundService must call startForeground, and notification channels
        // exist only from API 26.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && !AppUtils.isForegroundStartBlocked()) {
            String NOTIFICATION_CHANNEL_ID = "com.brileto.colorphonecallscreen_notfication_N";
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                NotificationChannel notificationChannel =
                        new NotificationChannel(NOTIFICATION_CHANNEL_ID, "CALLER_SCREEN", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setShowBadge(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setVibrationPattern(new long[]{0});
                // Creating a channel again with the same ID does not add a second channel, so
                // repeated onCreate calls leave a single channel.
                nm.createNotificationChannel(notificationChannel);
            }
            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID).build();
            // An empty notification built on that channel is posted with ID 1 to meet the
            // foreground requirement.
            startForeground(1, notification);
        }

        IntentFilter intentFilter = new IntentFilter();
        // Priority 1000 places this receiver ahead of lower-priority receivers when a broadcast is
        // ordered.
        intentFilter.setPriority(1000);
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        outgoingCallReceiver = new OutgoingCallReceiver();
        // Registered from code, so these broadcasts reach the app only while this service instance
        // is alive.
        registerReceiver(outgoingCallReceiver, intentFilter);


        IntentFilter screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOffFilter.setPriority(1000);
        screenOffReceiver = new ScreenOffReceiver();
        // ACTION_SCREEN_OFF is delivered only to receivers registered from a context, not to
        // manifest receivers.
        registerReceiver(screenOffReceiver, screenOffFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restart path: API 25 and below use plain startService. API 26 and above need
        // startForegroundService, which is skipped when AppUtils reports that foreground starts
        // are blocked.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            //7.1 and below
            startService(new Intent(getApplicationContext(), MySer.class));
        } else {
            //8.0
            if (!AppUtils.isForegroundStartBlocked()) {
                startForegroundService(new Intent(getApplicationContext(), MySer.class));
            }
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and the catch keeps onDestroy from crashing.
        try{
            if (screenOffReceiver != null) {
                unregisterReceiver(screenOffReceiver);
            }
            if (outgoingCallReceiver != null) {
                unregisterReceiver(outgoingCallReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //API21以上开启定时任务
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && !AppUtils.isServiceRunning(MySer.this, "com.brileto.colorphonecallscreen.service.SchedSer")) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                //8.0
                Intent job = new Intent(getApplicationContext(), SchedSer.class);
                startService(job);
            } else {
                //21-25
                Intent job = new Intent(getApplicationContext(), SchedSer.class);
                startService(job);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
