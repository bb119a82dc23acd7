/*
 * Covers the app from launch to the home screen: StartAc's permission request and first-launch
 * work, HomeAc's theme list, and the row and dialog that ask for notification access. It also
 * covers the drawer's actions, GuideAc, the stored language with right-to-left mirroring, and the
 * install referrer. grantNotificationAccess() fakes the grant by writing the secure setting.
 * dataUpdates() records the app's local data-update broadcasts so a test can count them.
 */
package com.brileto.colorphonecallscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileto.colorphonecallscreen.activities.GuideAc;
import com.brileto.colorphonecallscreen.activities.HomeAc;
import com.brileto.colorphonecallscreen.activities.ResultsAc;
import com.brileto.colorphonecallscreen.activities.SCAc;
import com.brileto.colorphonecallscreen.activities.SettingAc;
import com.brileto.colorphonecallscreen.activities.StartAc;
import com.brileto.colorphonecallscreen.db.ContactStore;
import com.brileto.colorphonecallscreen.db.DatabaseManager;
import com.brileto.colorphonecallscreen.model.ResourceEntity;
import com.brileto.colorphonecallscreen.service.MySer;
import com.brileto.colorphonecallscreen.service.NLSer;
import com.brileto.colorphonecallscreen.util.Actions;
import com.brileto.colorphonecallscreen.util.PrefsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static void grantNotificationAccess(Context context) {
        // Writes this app's listener as package/class into the enabled notification listeners
        // setting, which is where Android records the grant.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                context.getPackageName() + "/" + NLSer.class.getName());
    }

    static List<Intent> dataUpdates(Context context) {
        // The returned list fills as broadcasts arrive, and the receiver stays registered for the
        // rest of the test.
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(Actions.dataUpdateAction));
        return received;
    }

    @After
    public void reset() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void startWithoutPermissionsAsksForThemAndDenialLeadsToSettings() {
        StartAc start = Robolectric.buildActivity(StartAc.class).setup().get();
        // StartAc asks for four permissions at once, under request code 4.
        assertEquals(4, shadowOf(start).getLastRequestedPermission().requestCode);
        assertEquals(4, shadowOf(start).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(start).clearNextStartedActivities();
        // Without the permissions, the start button starts nothing and the screen stays open.
        start.findViewById(R.id.startbtn).performClick();
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(start.isFinishing());

        // A denied result (-1) for request 4 shows a dialog whose positive button opens this app's
        // details page in system settings.
        start.onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(start).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }

    @Test
    public void startStoresFirstLaunchCleansThemesAndStartsTheCallService() throws Exception {
        // Three themes are saved: a bundled one with an android.resource path (type 3), a marquee
        // (type 1), and the user's own image (type 2).
        ResourceEntity bundled = new ResourceEntity();
        bundled.setType(3);
        bundled.setPath("android.resource://" + app.getPackageName() + "/raw/golden");
        ResourceEntity marquee = new ResourceEntity();
        marquee.setType(1);
        marquee.setPath("marquee");
        ResourceEntity own = new ResourceEntity();
        own.setType(2);
        own.setPath("/sdcard/own.png");
        AppDriver.database().save(Arrays.asList(bundled, marquee, own));

        HomeAc home = AppDriver.startHome().get();
        // The first-launch stamp is written on the first start, and it must stay unchanged when
        // StartAc runs again below.
        long firstLaunch = PrefsStore.getLastDays();
        assertTrue(firstLaunch > 0);
        assertEquals(MySer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("1", app.getSharedPreferences("SaveLastVersion", 0).getString("SaveLastVersion", null));
        // Cleanup runs in the background, and afterwards the filtered list holds only the user's
        // own image out of the three saved themes.
        AppDriver.waitFor(() -> DatabaseManager.getInstance().getFilteredResources().size() == 1);
        assertEquals("/sdcard/own.png", DatabaseManager.getInstance().getFilteredResources().get(0).getPath());

        Robolectric.buildActivity(StartAc.class).setup();
        assertEquals(firstLaunch, PrefsStore.getLastDays());
        assertNotNull(home);
    }

    @Test
    public void homeListOpensThemesAndTheAccessRowLeadsToSettingsAndGuide() throws Exception {
        ActivityController<HomeAc> controller = AppDriver.startHome();
        HomeAc home = controller.get();
        RecyclerView list = home.findViewById(R.id.main_rlv);
        // Position 1 with view type 0 is the first theme card, because position 0 is the type 1011
        // access row while access is missing.
        RecyclerView.ViewHolder card = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(card, 1);
        card.itemView.findViewById(R.id.item_home_click).performClick();
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(ResultsAc.class.getName(), preview.getComponent().getClassName());
        assertEquals("Golden Chain", ((ResourceEntity) preview.getSerializableExtra("homeinfo")).getName());
        assertEquals(1011, AppDriver.homeRows(home).get(0).getType());

        // The type 1011 row opens the notification listener settings and then, 600 ms later,
        // GuideAc.
        RecyclerView.ViewHolder title = list.getAdapter().createViewHolder(list, 1011);
        list.getAdapter().bindViewHolder(title, 0);
        title.itemView.performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(home).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(GuideAc.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        grantNotificationAccess(app);
        int before = list.getAdapter().getItemCount();
        // Access is checked again on resume: once it is granted, pause and resume drop the 1011
        // row, so the count falls by one and Golden Chain moves to position 0.
        controller.pause().resume();
        assertEquals(before - 1, list.getAdapter().getItemCount());
        assertEquals("Golden Chain", AppDriver.homeRows(home).get(0).getName());
    }

    @Test
    public void homeWithAccessAppliesGoldenChainOncePerInstall() throws Exception {
        grantNotificationAccess(app);
        List<Intent> updates = dataUpdates(app);
        // With access already granted, starting home applies Golden Chain as the contacts' theme
        // and sends one data update.
        AppDriver.startHome();
        AppDriver.waitFor(() -> updates.size() == 1);
        assertEquals("Golden Chain", ContactStore.getInstance().load().getName());

        // After the applied theme is deleted, a second HomeAc neither applies it again nor sends
        // another update.
        ContactStore.getInstance().deleteByPath(ContactStore.getInstance().load().getPath());
        Robolectric.buildActivity(HomeAc.class).setup();
        assertEquals(1, updates.size());
        assertNull(ContactStore.getInstance().load());
    }

    @Test
    public void homeWithoutAccessShowsTheGrantDialog() throws Exception {
        HomeAc home = AppDriver.startHome().get();
        // Without access, the grant dialog shows at once. Its positive button closes it, opens the
        // listener settings and, after 600 ms, GuideAc; no theme is applied.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.positiveBtn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(home).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(GuideAc.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(ContactStore.getInstance().load());
    }

    @Test
    public void backFromHomeGoesToTheHomeScreen() throws Exception {
        HomeAc home = AppDriver.startHome().get();
        // Back is handled (true) by starting a HOME-category intent, and HomeAc is not finishing.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent launcher = shadowOf(home).getNextStartedActivity();
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(home.isFinishing());
    }

    @Test
    public void drawerActionsOpenTheirTargetsAndCloseTheDrawer() throws Exception {
        HomeAc home = AppDriver.startHome().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        int[] items = {R.id.drawer_left_rate_us_click, R.id.drawer_left_share_click, R.id.drawer_left_setting_click};
        List<Intent> opened = new ArrayList<>();
        // Each item is clicked from a freshly opened drawer. The click must close the drawer and
        // start an activity, recorded in the order rate, share, setting.
        for (int item : items) {
            home.findViewById(R.id.mian_left).performClick();
            settle(drawer);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            home.findViewById(item).performClick();
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            opened.add(shadowOf(home).getNextStartedActivity());
        }
        home.findViewById(R.id.mian_left).performClick();
        settle(drawer);
        View panel = (View) home.findViewById(R.id.drawer_left_appname).getParent();
        // A tap inside the open panel near its bottom starts nothing, and a tap where the menu
        // button sits leaves the drawer open.
        AppDriver.tap(home, panel.getWidth() / 2f, panel.getHeight() - 10);
        assertNull(shadowOf(home).getNextStartedActivity());
        AppDriver.tap(home, home.findViewById(R.id.mian_left));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Rate opens the store page by market URI. Share wraps a send intent in a chooser whose
        // text ends with the app's details link. Settings opens SettingAc.
        assertEquals("market://details?id=" + app.getPackageName(), opened.get(0).getDataString());
        assertEquals(Intent.ACTION_CHOOSER, opened.get(1).getAction());
        Intent share = opened.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
        assertEquals(SettingAc.class.getName(), opened.get(2).getComponent().getClassName());
    }

    // Runs the drawer's slide, which moves on each frame drawn.
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms advance the looper about 960 ms in total.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void guideClosesOnTheTipAndOnTheCloseIcon() {
        // Both the tip view and the close icon must finish the guide.
        for (int id : new int[]{R.id.tip_view, R.id.iv_close}) {
            GuideAc guide = Robolectric.buildActivity(GuideAc.class).setup().get();
            guide.findViewById(id).performClick();
            assertTrue(guide.isFinishing());
        }
    }

    @Test
    public void storedLanguageIsAppliedAndRightToLeftMirrorsTheScreens() throws Exception {
        // With no stored choice, the language preference equals the device default and the layout
        // runs left to right.
        GuideAc plain = Robolectric.buildActivity(GuideAc.class).setup().get();
        assertEquals(View.LAYOUT_DIRECTION_LTR, plain.getWindow().getDecorView().getLayoutDirection());
        assertEquals(java.util.Locale.getDefault().getLanguage(), PrefsStore.getLanguage(app));

        // Arabic is stored before home starts, so the screens built afterwards get an Arabic
        // configuration and a right-to-left layout.
        PrefsStore.setLanguage(app, "ar");
        HomeAc home = AppDriver.startHome().get();
        assertEquals("ar", home.getResources().getConfiguration().locale.getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, home.getWindow().getDecorView().getLayoutDirection());
        RecyclerView list = home.findViewById(R.id.main_rlv);
        RecyclerView.ViewHolder title = list.getAdapter().createViewHolder(list, 1011);
        list.getAdapter().bindViewHolder(title, 0);
        // Under right-to-left, the direction arrows are turned 180 degrees on the home title row,
        // the results screen and the select screen; the select screen needs an idle before its
        // check.
        assertEquals(180f, title.itemView.findViewById(R.id.item_home_title_image).getRotation(), 0f);
        ResultsAc results = Robolectric.buildActivity(ResultsAc.class, new Intent(app, ResultsAc.class)
                .putExtra("homeinfo", ResultsJobsTest.theme(2, "/sdcard/a.png"))).setup().get();
        assertEquals(180f, results.findViewById(R.id.results_black).getRotation(), 0f);
        SCAc select = Robolectric.buildActivity(SCAc.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(180f, select.findViewById(R.id.iv_back).getRotation(), 0f);
    }

    @Test
    public void installReferrerIsStoredAndAppliedOnce() throws Exception {
        // The referrer broadcast is addressed to this package, and its receiver stores the raw
        // value.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=friend"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=friend", PrefsStore.getChannelTip(app));
        AppDriver.startHome();
        // Starting home replaces the stored referrer with 1.1.
        assertEquals("1.1", PrefsStore.getChannelTip(app));

        // A second referrer broadcast, this one with no text, leaves 1.1 in place.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.1", PrefsStore.getChannelTip(app));
    }
}
