/*
 * Drives the call flow under Robolectric. phone() fakes the system phone-state broadcast and runs
 * each PSceneSer start it triggers. callServiceWithTheme() prepares a contact with a photo, a
 * saved video theme, notification access and the contacts permission, and then starts MySer. The
 * tests check which scene numbers reach the services, and that ringing shows CallDialog when
 * overlays are allowed or starts CallingAc when they are not. They also check how each screen
 * closes and when the camera flash object exists.
 */
package com.brileto.colorphonecallscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brileto.colorphonecallscreen.activities.CallingAc;
import com.brileto.colorphonecallscreen.calldialog.CallDialog;
import com.brileto.colorphonecallscreen.db.ContactStore;
import com.brileto.colorphonecallscreen.media.CameraPreview;
import com.brileto.colorphonecallscreen.receiver.OutgoingCallReceiver;
import com.brileto.colorphonecallscreen.receiver.ScreenOffReceiver;
import com.brileto.colorphonecallscreen.service.MySer;
import com.brileto.colorphonecallscreen.service.PSceneSer;
import com.brileto.colorphonecallscreen.service.SchedSer;
import com.brileto.colorphonecallscreen.util.Actions;
import com.brileto.colorphonecallscreen.util.PrefsStore;
import com.brileto.colorphonecallscreen.view.video.SCVideoview;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() throws Exception {
        // Runs after every test so that state one test leaves behind does not carry into the next.
        AppDriver.reset();
    }

    /** The phone's state changes: the broadcast goes out and the services it starts run. */
    static List<Integer> phone(Application app, String state, String number) {
        // The broadcast uses the same action and extras as a real call state change, so any
        // receiver the app registers for phone state handles it.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Receivers run on the main looper, so idling it lets them finish and queue their service
        // starts before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> scenes = new ArrayList<>();
        // getNextStartedService consumes the queue, so every started service is drained and only
        // PSceneSer starts are recorded and run. A service started while another one runs is
        // picked up by the same loop.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(PSceneSer.class.getName())) {
                // The scene number is read under the app's own extra key and defaults to 0 when
                // absent; in the tests below, ringing yields [1] and off-hook yields [2, 3].
                scenes.add(started.getIntExtra("telephonering_sence", 0));
                // Robolectric does not run started services by itself, so each one is built from
                // its intent and given one start command here.
                Robolectric.buildService(PSceneSer.class, started).create().startCommand(0, 1);
            }
        }
        return scenes;
    }

    /** Starts MySer as the app does, with a contact and an applied video theme. */
    static void callServiceWithTheme(Application app) throws Exception {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A 4x4 PNG gives the app a photo to decode; the call screen later asserts that its icon
        // is a BitmapDrawable made from it.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        // Contact id 7 has number 5550100, so the ringing number used below matches it through the
        // fake phone lookup.
        FakeContacts.install(new Object[]{7, "Alice", "5550100", "Alice", photo.toByteArray()});
        ContactStore.getInstance().save(ResultsJobsTest.video(app, 3));
        HomeJobsTest.grantNotificationAccess(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        Robolectric.buildService(MySer.class).create().startCommand(0, 1);
        // Starting MySer queues SchedSer, as the first test shows. Clearing the queue means
        // phone() drains only starts that the call caused.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void callServiceRegistersItsReceiversAndStartsTheScheduler() {
        MySer service = Robolectric.buildService(MySer.class).create().startCommand(0, 1).get();
        List<String> receivers = new ArrayList<>();
        // The registry holds wrappers, so the receiver class names are collected from the
        // instances inside them.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(wrapper.broadcastReceiver.getClass().getName());
        }
        assertTrue(receivers.contains(OutgoingCallReceiver.class.getName()));
        assertTrue(receivers.contains(ScreenOffReceiver.class.getName()));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(SchedSer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void ringingShowsTheCallScreenOverlayAndAnsweringClosesIt() throws Exception {
        callServiceWithTheme(app);
        // With overlay permission on, ringing takes the floating CallDialog path instead of the
        // activity path.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(List.of(1), phone(app, TelephonyManager.EXTRA_STATE_RINGING, "5550100"));
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CallDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The ringing handler writes time_stamp into the package-named preferences; the default
        // value would only survive if it had not.
        assertNotEquals("DEFAULT", app.getSharedPreferences(app.getPackageName(), 0).getString("time_stamp", "DEFAULT"));
        // The caller's name comes from the contact lookup, which can finish after the dialog is
        // already showing.
        AppDriver.waitFor(() -> "Alice".contentEquals(((TextView) dialog.findViewById(R.id.call_name)).getText()));
        assertEquals("Alice", ((TextView) dialog.findViewById(R.id.call_name)).getText().toString());
        // The stored number 5550100 is displayed formatted as 555-0100.
        assertEquals("555-0100", ((TextView) dialog.findViewById(R.id.call_phone)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.call_video).getVisibility());
        // Back does not close the ringing dialog: the key returns false and the dialog keeps
        // showing.
        assertFalse(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.isShowing());

        // Going off-hook starts scenes 2 and then 3, and it must dismiss the overlay.
        assertEquals(List.of(2, 3), phone(app, TelephonyManager.EXTRA_STATE_OFFHOOK, null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutOverlayTheCallActivityShowsTheCallerAndItsButtonsClose() throws Exception {
        callServiceWithTheme(app);
        ShadowSettings.setCanDrawOverlays(false);
        phone(app, TelephonyManager.EXTRA_STATE_RINGING, "5550100");
        AppDriver.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Advances the main looper 800 ms past the start so that delayed posted work has run
        // before the activity intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(CallingAc.class.getName(), screen.getComponent().getClassName());

        // back must keep the screen open, and each of the other three must finish it, so a fresh
        // activity is built from the same intent for every button.
        String[] buttons = {"back", "broadcast", "end", "accept"};
        for (String button : buttons) {
            CallingAc call = Robolectric.buildActivity(CallingAc.class, screen).setup().get();
            AppDriver.waitFor(() -> ((ImageView) call.findViewById(R.id.call_icon)).getDrawable() != null);
            assertTrue(((ImageView) call.findViewById(R.id.call_icon)).getDrawable() instanceof BitmapDrawable);
            assertEquals("Alice", ((TextView) call.findViewById(R.id.call_name)).getText().toString());
            SCVideoview video = call.findViewById(R.id.call_video);
            assertEquals(View.VISIBLE, video.getVisibility());
            // 100 ms of looper time lets the accept button's animation move, so its rotation is no
            // longer 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertNotEquals(0f, call.findViewById(R.id.accept_call_click).getRotation(), 0f);
            if (button.equals("back")) {
                call.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                assertFalse(call.isFinishing());
                continue;
            } else if (button.equals("broadcast")) {
                // endCallAction sent through the local broadcast manager closes the screen the
                // same way a button does; idling delivers it.
                LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Actions.endCallAction));
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                call.findViewById(button.equals("end") ? R.id.end_call_click : R.id.accept_call_click).performClick();
            }
            // The button name is the failure message, which shows which closer left the screen
            // open.
            assertTrue(button, call.isFinishing());
        }
    }

    @Test
    public void flashBlinksOnlyWithTheSettingThePermissionAndAFlashUnit() throws Exception {
        // CameraPreview keeps its instance in a private static field, and reflection reads it to
        // tell whether the flash is running.
        Field instance = CameraPreview.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Intent call = new Intent(app, CallingAc.class).putExtra("phone", "5550100")
                .putExtra("data", ResultsJobsTest.theme(2, "/sdcard/a.png"));
        // Both the setting and the permission are on, yet no preview is created while no flash
        // unit is reported.
        PrefsStore.setOpenLedFlash(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        Robolectric.buildActivity(CallingAc.class, call).setup();
        assertNull(instance.get(null));

        // Declaring a flash unit is the only change before the second screen, which now creates
        // the instance; ending the call releases it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CallingAc screen = Robolectric.buildActivity(CallingAc.class, call).setup().get();
        assertNotNull(instance.get(null));
        screen.findViewById(R.id.end_call_click).performClick();
        assertNull(instance.get(null));
    }
}
