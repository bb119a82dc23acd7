package com.brileto.colorphonecallscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brileto.colorphonecallscreen.service.DaemonSer;

/**
 * When the screen turns off, starts the keep-alive service.
 */
public class ScreenOffReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, DaemonSer.class));
    }
}
