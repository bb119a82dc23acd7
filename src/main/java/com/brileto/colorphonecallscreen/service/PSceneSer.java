/*
 * Dispatches phone events that arrive as intents: the int extra telephonering_sence picks a scene,
 * and telephonering_num carries the number. Scene 1 (ringing) stamps the ring time in shared
 * preferences and, when the call screen is enabled, loads contact media to show a call dialog or
 * CallingAc. Scene 4 turns the stored start time into elapsed seconds. Scenes 3, 4 and 5 broadcast
 * Actions.endCallAction locally, and scenes 4 and 5 also post a notification and reset the
 * PrefsStore end-call flags. Every scene shares the editor created in onCreate.
 */
package com.brileto.colorphonecallscreen.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brileto.colorphonecallscreen.activities.CallingAc;
import com.brileto.colorphonecallscreen.model.ContactItem;
import com.brileto.colorphonecallscreen.model.ResourceEntity;
import com.brileto.colorphonecallscreen.calldialog.CallDialogLauncher;
import com.brileto.colorphonecallscreen.media.FetchCallback;
import com.brileto.colorphonecallscreen.media.RemoteFetcher;
import com.brileto.colorphonecallscreen.contacttask.ContactCallback;
import com.brileto.colorphonecallscreen.contacttask.ContactLoader;
import com.brileto.colorphonecallscreen.contacttask.ContactTasks;
import com.brileto.colorphonecallscreen.contacttask.ResultCallback;
import com.brileto.colorphonecallscreen.util.Actions;
import com.brileto.colorphonecallscreen.util.Logger;
import com.brileto.colorphonecallscreen.util.NotificationHelper;
import com.brileto.colorphonecallscreen.util.PermissionUtil;
import com.brileto.colorphonecallscreen.util.PrefsStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PSceneSer extends Service {
    /**
     * Holds the last scene read from an intent. dispatchScene resets it to 0 before handling.
     */
    private int scene;
    private String phoneNumber;
    /**
     * Assigned in onCreate, which the service lifecycle runs before any onStartCommand that uses
     * it.
     */
    SharedPreferences prefs = null;
    SharedPreferences.Editor editor;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Logger.debug) Logger.logError("CallerDebug", "来电操作服务onCreate");
        // Preferences file named after the package.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing extra yields 0, which dispatches nothing.
            scene = intent.getIntExtra("telephonering_sence", 0);
            phoneNumber = intent.getStringExtra("telephonering_num");
            if (Logger.debug) Logger.logError("CallerDebug", "来电操作服务");
            if (scene != 0) dispatchScene(scene, phoneNumber);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void dispatchScene(int scene, String phoneNumber) {
        this.scene = 0;
        switch (scene) {
            case 1:
                // The old stamp and time are committed as DEFAULT and 0 first, then overwritten
                // with the new values and committed again.
                editor.putString("time_stamp", "DEFAULT");
                editor.putLong("timeformis", 0L);
                editor.commit();
                // The pattern gives day/month/year, then a 12-hour hour, minutes and an AM/PM
                // marker, in the default locale.
                String currentDateTimeString = new SimpleDateFormat("dd/MM/yyyy, hh:mm a").format(Calendar.getInstance().getTime());
                editor.putString("time_stamp", currentDateTimeString);
                // Here timeformis holds an epoch-millisecond ring start. Scene 4 later overwrites
                // the same key with a duration in seconds.
                editor.putLong("timeformis", System.currentTimeMillis());
                editor.commit();

                //来电响铃

                handleIncomingCall(getApplicationContext(), phoneNumber);
                break;

            case 2:
                //接听电话
                currentDateTimeString = new SimpleDateFormat("dd/MM/yyyy, hh:mm a").format(Calendar.getInstance().getTime());
                // Replaces the ring stamp with the answer time and leaves timeformis as the ring
                // start.
                editor.putString("time_stamp", currentDateTimeString);
                editor.commit();
                logEvent(getApplicationContext(), phoneNumber);
                break;

            case 3:
                // Unlike scenes 4 and 5, scene 3 only broadcasts the end-call action and then
                // stops this service.
                sendEndCallBroadcast(getApplicationContext(), phoneNumber);
                stopSelf();
                break;

            case 4:
                //电话挂断
                Long ringStart = prefs.getLong("timeformis", 0L);


                Long now = System.currentTimeMillis();
                // Example: a ring start of 1 000 000 ms and a now of 1 045 500 ms give 45 500 /
                // 1000 = 45 seconds, truncated by long division. With no stored start, the default
                // of 0 makes this the full epoch time in seconds.
                Long ringSeconds = (now - ringStart) / 1000;
                editor.putLong("timeformis", ringSeconds);
                editor.commit();

                handleCallEnd(getApplicationContext(), phoneNumber);


                break;

            case 5:
                //电话挂断
                handleHangUp(getApplicationContext(), phoneNumber);
                break;

            case 6:
                logInfoDialogShown(getApplicationContext(), phoneNumber);
                break;

            default:
                break;

        }
    }

    /**
     * Posts the notification and, after the broadcast, clears the newCallEndFailed flag if it was
     * set, logging that only in debug builds.
     */
    private void handleHangUp(Context context, String phoneNumber) {
        NotificationHelper.showNotification(context);
        // Sends Actions.endCallAction through LocalBroadcastManager, as cases 3 and 4 do.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Actions.endCallAction));
        if(PrefsStore.getNewCallEndFailed()){
            if (Logger.debug) Logger.logError("CallEnd", "8.0挂断方法失败");
            PrefsStore.setNewCallEndFailed(false);
        }
    }

    private void sendEndCallBroadcast(Context context, String phone) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Actions.endCallAction));
    }


    /**
     * Sends the same notification and broadcast as handleHangUp, then clears one flag:
     * useNewCallEnd if it is set, otherwise newCallEndFailed if that is set.
     */
    private void handleCallEnd(Context context, String phoneNumber) {
        NotificationHelper.showNotification(context);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Actions.endCallAction));
        if (PrefsStore.isUseNewCallEnd()) {
            PrefsStore.setUseNewCallEnd(false);
        }else{
            if (PrefsStore.getNewCallEndFailed()){
                PrefsStore.setNewCallEndFailed(false);
            }
        }
    }

    private void handleIncomingCall(final Context context, final String phone) {
        if (Logger.debug) Logger.logError("searchNumber", "检测到来电");

        // Both end-call flags are set to false at each new ring, so the later hang-up handlers
        // start from false.
        PrefsStore.setUseNewCallEnd(false);
        PrefsStore.setNewCallEndFailed(false);

        if (PrefsStore.isOpenCallScreen() ) {
            // ContactLoader is tried first. A non-null item is copied into a ResourceEntity and
            // shown, and the service stops without consulting ContactTasks.
            ContactLoader.load(phone, new ContactCallback() {
                @Override
                public void onLoaded(ContactItem item) {
                    if (item != null) {
                        ResourceEntity entity = new ResourceEntity();
                        entity.setPath(item.getPath());
                        entity.setType(item.getType());
                        entity.setIconId(item.getIconId());
                        entity.setName(item.getName());
                        entity.setPhone(item.getNumber());
                        showCallScreen(context, phone, entity);
                        stopSelf();
                        return;
                    }

                    // Fallback when no contact item matched: ContactTasks supplies an entity.
                    // Errors while showing it are printed, and the service stops whether or not an
                    // entity came back.
                    ContactTasks.load(new ResultCallback() {
                        @Override
                        public void onResult(boolean success, ResourceEntity entity) {
                            if (entity != null) {

                                try{

                                    showCallScreen(context, phone, entity);
                                }catch(Exception e){
                                    e.printStackTrace();
                                }

                            }
                            stopSelf();
                        }
                    });
                }
            });
        }

        // Runs whether or not the call screen is enabled. Its callbacks only log or do nothing, so
        // the fetched name is not used.
        RemoteFetcher.fetchString(phone, new FetchCallback() {
            @Override
            public void onFetched(String name) {
                if (Logger.debug) Logger.logError("CallerDebug", "是联系人");

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Only logs the number, and only in debug builds.
     */
    private void logEvent(Context context, String phone) {
        if (Logger.debug) Logger.logError("CallerDebug", "去电干的事情： " + phone);
    }

    /**
     * Only writes a fixed debug log line; both arguments are unused.
     */
    private void logInfoDialogShown(Context context, String phone) {
        Log.d("InfoDialogDisplayed", "InfoDialogDisplayed");
    }

    private void showCallScreen(final Context context, final String phone, final ResourceEntity entity) {

        // Because && binds tighter than ||, this reads as (API 21 or above and the notification
        // listener enabled) or API below 21. In any other case nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&  PermissionUtil.isNotificationListenerEnabled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // With overlay permission the dialog is drawn directly. Without it, CallingAc is
            // launched after 800 ms.
            if (PermissionUtil.canDrawOverlays()) {
                CallDialogLauncher.show(context, phone, entity);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, CallingAc.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
                        // context that is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("data", entity);
                        intent.putExtra("phone", phone);
                        context.startActivity(intent);
                    }
                }, 800);
            }
        }
    }
}
