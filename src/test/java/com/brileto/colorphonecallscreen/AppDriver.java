package com.brileto.colorphonecallscreen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brileto.colorphonecallscreen.activities.HomeAc;
import com.brileto.colorphonecallscreen.activities.StartAc;
import com.brileto.colorphonecallscreen.db.ContactStore;
import com.brileto.colorphonecallscreen.db.DatabaseManager;
import com.brileto.colorphonecallscreen.model.ResourceEntity;
import com.brileto.colorphonecallscreen.receiver.OutgoingCallReceiver;

import org.xutils.DbManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Drives the app as its user does, for the tests and the start example.
 */
public class AppDriver {

    /** The app's own database, as DatabaseManager opened it. */
    public static DbManager database() throws Exception {
        Field database = DatabaseManager.class.getDeclaredField("database");
        database.setAccessible(true);
        return (DbManager) database.get(DatabaseManager.getInstance());
    }

    /** Forgets the singletons, whose files belong to the last test's app data, and the call. */
    public static void reset() throws Exception {
        Field lastState = OutgoingCallReceiver.class.getDeclaredField("lastState");
        lastState.setAccessible(true);
        lastState.set(null, TelephonyManager.EXTRA_STATE_IDLE);
        for (Class<?> type : new Class<?>[]{DatabaseManager.class, ContactStore.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            if (type == DatabaseManager.class && instance.get(null) != null) {
                database().dropDb();
                database().close();
            }
            instance.set(null, null);
        }
    }

    /** Runs posted work until the condition holds (background tasks post their results). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the screen at the view's centre, as a finger does: whatever lies on top there gets it. */
    public static void tap(Activity screen, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        tap(screen, at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f);
    }

    public static void tap(Activity screen, float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches StartAc as the launcher does, with its four permissions granted, and taps Start. */
    public static ActivityController<HomeAc> startHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        StartAc start = Robolectric.buildActivity(StartAc.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        start.findViewById(R.id.startbtn).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        ActivityController<HomeAc> home = Robolectric.buildActivity(HomeAc.class, next).setup();
        final RecyclerView list = home.get().findViewById(R.id.main_rlv);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return home;
    }

    /** The rows of the home list: each theme row is tapped and the theme it opens is read. */
    public static List<ResourceEntity> homeRows(Activity home) {
        RecyclerView list = home.findViewById(R.id.main_rlv);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<ResourceEntity> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (adapter.getItemViewType(i) == 1011) {
                ResourceEntity access = new ResourceEntity();
                access.setType(1011);
                rows.add(access);
                continue;
            }
            holder.itemView.findViewById(R.id.item_home_click).performClick();
            rows.add((ResourceEntity) shadowOf(home).getNextStartedActivity().getSerializableExtra("homeinfo"));
        }
        return rows;
    }
}
