/*
 * Robolectric tests of the theme preview screen (ResultsAc), which receives a ResourceEntity in
 * the "homeinfo" extra. The theme's type picks what is shown: type 3 plays a looping, muted video,
 * types 2 and 6 show an image, type 1 shows a marquee frame, and type 4 makes the activity finish.
 * Applying a theme needs notification access; it stores the theme in ContactStore and causes
 * exactly one data update. Deleting is offered for type 5 themes and removes the theme from both
 * the database and ContactStore. Other tests cover the overlay-permission dialog and the sliding
 * button bar.
 */
package com.brileto.colorphonecallscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brileto.colorphonecallscreen.activities.ResultsAc;
import com.brileto.colorphonecallscreen.activities.SCAc;
import com.brileto.colorphonecallscreen.db.ContactStore;
import com.brileto.colorphonecallscreen.db.DatabaseManager;
import com.brileto.colorphonecallscreen.model.ResourceEntity;
import com.brileto.colorphonecallscreen.view.video.SCVideoview;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only name, type and path are set, and the name is derived from the type, e.g. type 6 gives
     * "Theme 6".
     */
    static ResourceEntity theme(int type, String path) {
        ResourceEntity theme = new ResourceEntity();
        theme.setName("Theme " + type);
        theme.setType(type);
        theme.setPath(path);
        return theme;
    }

    /**
     * Registers media info for the bundled raw "neon" resource with ShadowMediaPlayer: a duration
     * of 1000 ms and a preparation delay of 0. This lets the shadow player handle that URI.
     */
    static ResourceEntity video(Application app, int type) {
        String path = "android.resource://" + app.getPackageName() + "/raw/neon";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return theme(type, path);
    }

    /**
     * Overlay permission is granted first so the permission dialog does not block the screen;
     * withoutOverlayPermissionItIsAskedFor shows what happens otherwise. setup() drives the
     * activity through create, start and resume and makes it visible.
     */
    private ActivityController<ResultsAc> launch(ResourceEntity theme) {
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildActivity(ResultsAc.class, new Intent(app, ResultsAc.class).putExtra("homeinfo", theme)).setup();
    }

    /**
     * Advances the main looper 100 ms so work the activity posted during startup runs before the
     * caller asserts.
     */
    private ResultsAc open(ResourceEntity theme) throws Exception {
        ResultsAc results = launch(theme).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return results;
    }

    /**
     * Reads SCVideoview's private field named "player" by reflection. Renaming that field breaks
     * these tests at run time, not at compile time.
     */
    static MediaPlayer player(SCVideoview view) throws Exception {
        Field field = SCVideoview.class.getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(view);
    }

    @After
    public void reset() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void previewShowsEachThemeByItsType() throws Exception {
        ActivityController<ResultsAc> screen = launch(video(app, 3));
        ResultsAc results = screen.get();
        SCVideoview video = results.findViewById(R.id.results_video);
        AppDriver.waitFor(video::isPlaying);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertTrue(player(video).isLooping());
        // A left volume of 0 means the preview plays muted.
        assertEquals(0f, shadowOf(player(video)).getLeftVolume(), 0f);
        assertEquals(View.GONE, results.findViewById(R.id.results_delete).getVisibility());
        // Stopping the activity must pause playback, and restarting it must resume playback.
        screen.pause().stop();
        assertFalse(video.isPlaying());
        screen.restart().start().resume();
        assertTrue(video.isPlaying());
        // The player is captured before destroy so its final state can be checked afterwards. END
        // is the state of a released MediaPlayer.
        MediaPlayer player = player(video);
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        for (int type : new int[]{2, 6}) {
            results = open(theme(type, "/sdcard/theme.png"));
            assertEquals(View.VISIBLE, results.findViewById(R.id.results_image).getVisibility());
        }
        results = open(theme(1, "marquee"));
        // Type 1 gets its background from one of three marquee drawables. Which one is not fixed,
        // so any of the three passes.
        int frame = shadowOf(results.findViewById(R.id.results_image).getBackground()).getCreatedFromResId();
        assertTrue(frame == R.drawable.marquee_1 || frame == R.drawable.marquee_2 || frame == R.drawable.marquee_3);
        // A type that has no preview, such as 4, closes the screen.
        assertTrue(open(theme(4, "/sdcard/theme.png")).isFinishing());
    }

    @Test
    public void applyMakesTheThemeTheAppliedOneOnce() throws Exception {
        HomeJobsTest.grantNotificationAccess(app);
        List<Intent> updates = HomeJobsTest.dataUpdates(app);
        ResourceEntity theme = video(app, 3);
        ResultsAc results = open(theme);
        results.findViewById(R.id.results_apply).performClick();
        // The apply click updates state asynchronously, so the test waits for the first data
        // update before checking the stored theme and the button.
        AppDriver.waitFor(() -> updates.size() == 1);
        assertEquals(theme.getPath(), ContactStore.getInstance().load().getPath());
        TextView apply = results.findViewById(R.id.results_apply_text);
        assertEquals("Current Theme", apply.getText().toString());
        assertEquals(R.drawable.ic_applied, shadowOf(apply.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals("Set successfully", ShadowToast.getTextOfLatestToast());

        // Clicking apply on the theme that is already applied must send nothing. The wait for a
        // second update runs out, and the count stays at 1. The assert after it relies on waitFor
        // returning without failing when its condition never holds.
        results.findViewById(R.id.results_apply).performClick();
        AppDriver.waitFor(() -> updates.size() > 1);
        assertEquals(1, updates.size());

        ResultsAc again = open(theme);
        assertEquals("Current Theme", ((TextView) again.findViewById(R.id.results_apply_text)).getText().toString());
        // A freshly opened preview of the applied theme shows it as current and disables the apply
        // button.
        assertFalse(again.findViewById(R.id.results_apply).isClickable());
    }

    @Test
    public void applyWithoutNotificationAccessOnlyAsksForIt() throws Exception {
        ResultsAc results = open(video(app, 3));
        results.findViewById(R.id.results_apply).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // Same pattern: the wait for a stored theme runs out, and the store must still be empty
        // because only the access dialog was shown.
        AppDriver.waitFor(() -> ContactStore.getInstance().load() != null);
        assertNull(ContactStore.getInstance().load());
    }

    @Test
    public void withoutOverlayPermissionItIsAskedFor() {
        ShadowSettings.setCanDrawOverlays(false);
        ResultsAc results = Robolectric.buildActivity(ResultsAc.class,
                new Intent(app, ResultsAc.class).putExtra("homeinfo", theme(2, "/sdcard/a.png"))).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(results).getNextStartedActivityForResult();
        // The positive button sends the user to the overlay settings screen with request code
        // 10021.
        assertEquals(10021, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
    }

    @Test
    public void deleteRemovesAnOwnThemeEverywhere() throws Exception {
        ResourceEntity own = video(app, 5);
        // The own theme (type 5) is in the database and is also the applied theme, so delete must
        // clear both.
        AppDriver.database().save(own);
        ContactStore.getInstance().save(own);
        List<Intent> updates = HomeJobsTest.dataUpdates(app);
        ResultsAc results = open(own);
        assertEquals(View.VISIBLE, results.findViewById(R.id.results_delete).getVisibility());
        results.findViewById(R.id.results_delete).performClick();
        AppDriver.waitFor(results::isFinishing);
        assertEquals(1, updates.size());
        assertNull(ContactStore.getInstance().load());
        // Deleting the same path again removes 0 rows, which proves the screen already deleted it.
        assertEquals(0, DatabaseManager.getInstance().deleteByPath(own.getPath()));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void touchesSlideTheButtonsAndTheButtonsAct() throws Exception {
        ResourceEntity theme = theme(6, "/sdcard/a.png");
        ResultsAc results = open(theme);
        View bar = results.findViewById(R.id.results_bt_bg);
        // The first touch slides the button bar down by 324 px and the second slides it back to 0.
        // Each time, 400 ms of looper time lets the animation finish.
        for (float expected : new float[]{324f, 0f}) {
            results.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(expected, bar.getTranslationY(), 0f);
        }
        // Choosing contacts opens SCAc with the previewed theme in EXTRA_LIST and leaves the
        // preview open. The black button closes it.
        AppDriver.tap(results, results.findViewById(R.id.fl_select_contact));
        assertFalse(results.isFinishing());
        Intent select = shadowOf(results).getNextStartedActivity();
        assertEquals(SCAc.class.getName(), select.getComponent().getClassName());
        assertEquals(theme.getPath(), ((ResourceEntity) select.getSerializableExtra(SCAc.EXTRA_LIST)).getPath());
        results.findViewById(R.id.results_black).performClick();
        assertTrue(results.isFinishing());
    }
}
