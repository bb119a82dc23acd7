/*
 * Robolectric tests of what happens when a call ends. They check the scene codes each phone-state
 * broadcast yields, the Hang_Ac summary that idle opens with its calltype and number, the one-time
 * missed-call reminder, and the summary screen's fields and buttons. Calls are simulated through
 * CallJobsTest.phone, which returns the scene codes sent for one state. After each test the
 * receiver's stored state and the app's singletons are cleared.
 */
package com.brileto.colorphonecallscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brileto.colorphonecallscreen.activities.Hang_Ac;
import com.brileto.colorphonecallscreen.util.PrefsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AfterCallJobsTest {
    /**
     * JUnit builds a new instance for each test, so each test reads the application anew.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() throws Exception {
        // Without this, the static lastState left by one test would make the next test's first
        // broadcast look like a repeat or the wrong transition. The singletons would also keep
        // pointing at the previous test's files.
        AppDriver.reset();
    }

    private Intent summary() {
        // Drains the started activities in order and skips any that are not the summary. It
        // returns the first summary, or null when none was started.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (started.getComponent().getClassName().equals(Hang_Ac.class.getName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void missedCallRemindsOnceAndOpensTheSummary() throws Exception {
        CallJobsTest.callServiceWithTheme(app);
        // Eight days before now, since 8 × 24 × 3600 × 1000 = 691,200,000 ms. By the end the test
        // expects getLastDays to have gone below zero.
        PrefsStore.setLastDays(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        PrefsStore.setUseNewCallEnd(true);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two identical missed calls. The checks differ only for the reminder, which is expected
        // after the first call and absent after the second.
        for (int call = 0; call < 2; call++) {
            CallJobsTest.phone(app, TelephonyManager.EXTRA_STATE_RINGING, "5550100");
            // Over a second of real time passes while the phone rings, and the main looper is also
            // advanced a second, so the ring time stored under timeformis is 1.
            Thread.sleep(1100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Ringing straight to idle yields scene 4 and then 6. There is no 2 or 3, because the
            // phone never went off hook.
            assertEquals(List.of(4, 6), CallJobsTest.phone(app, TelephonyManager.EXTRA_STATE_IDLE, null));
            Intent summary = summary();
            assertEquals(0, summary.getIntExtra("calltype", -1));
            assertEquals("5550100", summary.getStringExtra("mstring"));
            assertEquals(1L, app.getSharedPreferences(app.getPackageName(), 0).getLong("timeformis", 0));
            Notification reminder = shadowOf(notifications).getNotification(100102);
            assertEquals(call == 0, reminder != null);
            if (reminder != null) {
                // Checks that the reminder names a notification channel that actually exists.
                assertEquals(reminder.getChannelId(), notifications.getNotificationChannel(reminder.getChannelId()).getId());
                // Cancelled so that the second pass sees only a notification posted during that
                // pass.
                notifications.cancel(100102);
            }
        }
        assertTrue(PrefsStore.getLastDays() < 0);
        assertTrue(!PrefsStore.isUseNewCallEnd() && !PrefsStore.getNewCallEndFailed());
    }

    @Test
    public void answeredAndOutgoingCallsOpenTheirSummaries() throws Exception {
        CallJobsTest.callServiceWithTheme(app);
        CallJobsTest.phone(app, TelephonyManager.EXTRA_STATE_RINGING, "5550100");
        // Ringing then off hook is an answered incoming call, so the idle that follows gives
        // scenes 5 and 6 and calltype 1.
        CallJobsTest.phone(app, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals(List.of(5, 6), CallJobsTest.phone(app, TelephonyManager.EXTRA_STATE_IDLE, null));
        assertEquals(1, summary().getIntExtra("calltype", -1));

        // This broadcast only stores the number. The incoming flag was cleared at the previous
        // idle, so this call is typed 2.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550200"));
        // Going from idle straight to off hook gives scene 2 alone, without the 3 that marks an
        // answered ring.
        assertEquals(List.of(2), CallJobsTest.phone(app, TelephonyManager.EXTRA_STATE_OFFHOOK, null));
        assertEquals(List.of(5, 6), CallJobsTest.phone(app, TelephonyManager.EXTRA_STATE_IDLE, null));
        Intent outgoing = summary();
        assertEquals(2, outgoing.getIntExtra("calltype", -1));
        assertEquals("5550200", outgoing.getStringExtra("mstring"));
    }

    private Hang_Ac open(int type, String number) throws Exception {
        SharedPreferences.Editor prefs = app.getSharedPreferences(app.getPackageName(), 0).edit();
        // commit writes synchronously, so the activity reads these values when it is built. After
        // showing them once, the summary is expected to reset both values.
        prefs.putString("time_stamp", "16/12/2026, 09:30 AM").putLong("timeformis", 12).commit();
        // Needed for the contact lookups that fill in the name and the photo.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        Hang_Ac screen = Robolectric.buildActivity(Hang_Ac.class, new Intent(app, Hang_Ac.class)
                .putExtra("calltype", type).putExtra("mstring", number)).setup().get();
        // The name is filled in later, so this waits until it is non-empty or until
        // AppDriver.waitFor gives up after 100 tries.
        AppDriver.waitFor(() -> ((TextView) screen.findViewById(R.id.caller_name)).length() > 0);
        return screen;
    }

    private static String text(Hang_Ac screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryShowsTheCallOnceAndItsButtonsAct() throws Exception {
        CallJobsTest.callServiceWithTheme(app);
        Hang_Ac screen = open(0, "5550100");
        // Calltype 0 shows the missed-call drawable.
        assertEquals(R.drawable.missedcall, shadowOf(((ImageView) screen.findViewById(R.id.call_type_img)).getDrawable()).getCreatedFromResId());
        assertEquals("Missed call", text(screen, R.id.call_type_text));
        assertEquals("16/12/2026, 09:30 AM", text(screen, R.id.call_timestamp));
        // The 12 seconds stored by open appear in this text. For the outgoing call in the next
        // test, the rangfor row is hidden instead.
        assertEquals("(Rang for 12 Seconds)", text(screen, R.id.ringtimeortalktime));
        assertEquals("5550100", text(screen, R.id.caller_number));
        assertEquals("Alice", text(screen, R.id.caller_name));
        // The photo arrives separately from the name, so it needs its own wait.
        AppDriver.waitFor(() -> ((ImageView) screen.findViewById(R.id.image)).getDrawable() != null);
        assertTrue(((ImageView) screen.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        // A number that belongs to a known contact gets no add-contact button.
        assertEquals(View.GONE, screen.findViewById(R.id.contactedit).getVisibility());
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        // The summary consumes the stored values, so a later summary would not show this call's
        // time again.
        assertEquals("DEFAULT", prefs.getString("time_stamp", null));
        assertEquals(0L, prefs.getLong("timeformis", -1));

        screen.findViewById(R.id.callbtn).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:5550100", dial.getAction() + " " + dial.getDataString());
        screen.findViewById(R.id.messagebtn).performClick();
        assertEquals("sms:5550100", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.videocall).performClick();
        // Nothing handles the video-call intent in the test environment, so no activity starts and
        // a toast is shown instead.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Video Calling app is not installed in your Device", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.close_infodialog).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void summaryOfAnUnknownNumberOffersToAddIt() throws Exception {
        CallJobsTest.callServiceWithTheme(app);
        Hang_Ac screen = open(2, "5559999");
        assertEquals("Outgoing call", text(screen, R.id.call_type_text));
        assertEquals(View.GONE, screen.findViewById(R.id.rangfor).getVisibility());
        // A number with no contact is shown as Unknown. The add-contact button, hidden for known
        // contacts, then opens an insert screen with the number filled in.
        assertEquals("Unknown", text(screen, R.id.caller_name));
        screen.findViewById(R.id.contactedit).performClick();
        Intent insert = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("5559999", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
