/*
 * Reads the string extra referrer from a broadcast. When it is present and non-empty, it is stored
 * through PrefsStore.setChannelTip, and debug builds also log it. Null intents and missing or
 * empty extras are ignored, and any exception is printed rather than propagated.
 */
package com.brileto.colorphonecallscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brileto.colorphonecallscreen.util.Logger;
import com.brileto.colorphonecallscreen.util.PrefsStore;

public class ChannelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            try {

                String referrer = intent.getStringExtra("referrer");
                if (referrer != null && !"".equals(referrer)) {
                    if (Logger.debug) {
                        Logger.logError("channel", referrer);
                    }
                    PrefsStore.setChannelTip(context, referrer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
