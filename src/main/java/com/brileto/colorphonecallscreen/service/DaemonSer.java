/*
 * Unbound service. On creation it calls b_2.b with itself, its own class and 60. On every start
 * command it starts MySer, then returns the default start result.
 */
package com.brileto.colorphonecallscreen.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import c.b.a.b_2;

public class DaemonSer extends Service {



    @Override
    public void onCreate() {
        super.onCreate();
        b_2.b(this, DaemonSer.class, 60);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(getApplicationContext(), MySer.class));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
