/*
 * Follows the phone through ringing, off-hook and idle broadcasts and turns each change into one
 * or more scene codes sent to PSceneSer together with the number. The last state, the incoming
 * flag and the number are static, so they carry from one broadcast to the next. On idle the
 * receiver also opens the Hang_Ac summary with the call's type and number.
 */
package com.brileto.colorphonecallscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.brileto.colorphonecallscreen.activities.Hang_Ac;
import com.brileto.colorphonecallscreen.service.PSceneSer;

/**
 * Turns call states into PSceneSer scene codes: 1 ringing, 2 off hook (and 3 when a ringing call
 * is answered), 4 idle after a ring never answered, 5 idle after any other call, 6 once the
 * summary has been opened.
 */
public class OutgoingCallReceiver extends BroadcastReceiver {
    // The receiver may be registered anew, so the call's state outlives the instance.
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    private static boolean incoming;
    private static String number;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            // An outgoing call reports its number here before the off-hook state arrives. No scene
            // is sent for this broadcast.
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // A repeat of the last state sends nothing, so each state change yields its scenes once.
        if (state == null || state.equals(lastState)) {
            return;
        }
        String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            incoming = true;
            // The ringing broadcast's number replaces any number stored from an earlier outgoing
            // call.
            number = incomingNumber;
            sendScene(context, 1);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            sendScene(context, 2);
            // Ringing followed by off hook means the call was answered, so scene 3 follows scene
            // 2. An outgoing call goes from idle to off hook and gets scene 2 alone.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(lastState)) {
                sendScene(context, 3);
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // Going from ringing straight to idle is a missed call, giving scene 4 and calltype 0.
            // Otherwise the scene is 5, and calltype is 1 for an answered incoming call or 2 for
            // an outgoing one.
            boolean missed = TelephonyManager.EXTRA_STATE_RINGING.equals(lastState);
            sendScene(context, missed ? 4 : 5);
            Intent summary = new Intent(context, Hang_Ac.class);
            summary.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            summary.putExtra("calltype", missed ? 0 : incoming ? 1 : 2);
            summary.putExtra("mstring", number);
            context.startActivity(summary);
            sendScene(context, 6);
            // Cleared so that the next outgoing call is not typed as incoming.
            incoming = false;
        }
        // Recorded only after the branches above have run, so they compare the new state with the
        // previous one.
        lastState = state;
    }

    private void sendScene(Context context, int scene) {
        Intent intent = new Intent(context, PSceneSer.class);
        intent.putExtra("telephonering_sence", scene);
        // Every scene carries the static number. For an outgoing call that number comes from the
        // earlier NEW_OUTGOING_CALL broadcast.
        intent.putExtra("telephonering_num", number);
        context.startService(intent);
    }
}
