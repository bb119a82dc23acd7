/*
 * Broadcast receiver that passes each intent to a listener supplied at construction. When the
 * listener is null, intents are dropped silently.
 */
package com.brileto.colorphonecallscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards every received intent to the given listener.
 */
public class CallbackReceiver extends BroadcastReceiver {

    /**
     * Package-private and not reassigned after the constructor in the code shown.
     */
    IntentListener listener;

    public CallbackReceiver(IntentListener l) {
        listener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onIntent(intent);
        }
    }

    public interface IntentListener {
        void onIntent(Intent intent);
    }
}
