/*
 * Checks the contact side of themes: choosing contacts for a theme in SCAc, the settings screen's
 * switches for the call screen and the flash, and removing stored contacts in RCAc. FakeContacts
 * supplies the phone's contacts and DatabaseManager holds what the app stored. stored(), row() and
 * text() build stored items and bind single list rows, so their views can be clicked and read
 * without a layout pass.
 */
package com.brileto.colorphonecallscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileto.colorphonecallscreen.activities.RCAc;
import com.brileto.colorphonecallscreen.activities.SCAc;
import com.brileto.colorphonecallscreen.activities.SettingAc;
import com.brileto.colorphonecallscreen.adapter.RemoveContactAdapter;
import com.brileto.colorphonecallscreen.db.DatabaseManager;
import com.brileto.colorphonecallscreen.model.ContactItem;
import com.brileto.colorphonecallscreen.util.PrefsStore;
import com.brileto.colorphonecallscreen.util.SortKeyComparator;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a contact the way the app stores it, with type 3 and a path made from the theme; for
     * example, theme Neon gives /sdcard/Neon.mp4.
     */
    static ContactItem stored(int id, String name, String number, String letter, String theme) {
        ContactItem item = new ContactItem();
        item.setId(id);
        item.setName(name);
        item.setNumber(number);
        item.setSortLetter(letter);
        item.setTheme(theme);
        item.setType(3);
        item.setPath("/sdcard/" + theme + ".mp4");
        return item;
    }

    /** Binds row position of the screen's list and returns its view. */
    static View row(Activity screen, int position) {
        // Each call creates a new holder of view type 0 and binds it directly through the adapter.
        // Selection made by clicking one returned view must therefore live in the adapter to show
        // up in later calls.
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Hidden views read as an empty string, so a header letter that the adapter hides can be
        // asserted as absent.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @After
    public void reset() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void selectContactsStoresTheThemeForTheCheckedOnes() throws Exception {
        // Alice has two numbers under one id, and Nobody has only a blank number. The list holds
        // three rows, so the blank entry is left out.
        FakeContacts.install(new Object[]{1, "Alice", "555 0100", "Alice", null},
                new Object[]{1, "Alice", "555 0101", "Alice", null},
                new Object[]{2, "Bob", "555 0200", "Bob", null},
                new Object[]{3, "Nobody", " ", "Nobody", null});
        // Bob is already stored with theme Neon, which his row must show and which applying must
        // overwrite rather than duplicate.
        DatabaseManager.getInstance().saveContacts(Arrays.asList(stored(2, "Bob", "5550200", "B", "Neon")));
        SCAc screen = Robolectric.buildActivity(SCAc.class, new Intent(app, SCAc.class)
                .putExtra(SCAc.EXTRA_LIST, ResultsJobsTest.theme(2, "/sdcard/rose.png"))).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Contacts load in the background, and the loading view turning GONE marks the list as
        // filled.
        AppDriver.waitFor(() -> screen.findViewById(R.id.contactloading).getVisibility() == View.GONE);

        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 shows the letter A taken from the sort key Alice. Row 1, Alice's second number,
        // hides the letter because it repeats.
        assertEquals("A", text(row(screen, 0), R.id.tv_letter));
        assertEquals("", text(row(screen, 1), R.id.tv_letter));
        assertEquals("Neon", text(row(screen, 2), R.id.tv_theme));
        assertEquals("B", text(row(screen, 2), R.id.tv_letter));
        // The apply button stays disabled until a contact is checked.
        assertFalse(screen.findViewById(R.id.fl_setting).isEnabled());

        // Clicking a row and clicking its checkbox both select it, so all three rows end up
        // checked.
        row(screen, 0).findViewById(R.id.fl_item).performClick();
        row(screen, 1).findViewById(R.id.fl_item).performClick();
        row(screen, 2).findViewById(R.id.iv_checkbox).performClick();
        assertTrue(screen.findViewById(R.id.fl_setting).isEnabled());
        screen.findViewById(R.id.fl_setting).performClick();
        // Applying stores the theme under each number with spaces removed; for example, 555 0100
        // is saved as 5550100.
        assertTrue(screen.isFinishing());
        assertEquals("Theme 2", DatabaseManager.getInstance().getContactByNumber("5550100").getTheme());
        assertEquals("/sdcard/rose.png", DatabaseManager.getInstance().getContactByNumber("5550200").getPath());
        assertEquals("Theme 2", DatabaseManager.getInstance().getContactByNumber("5550101").getTheme());
        // A total of three contacts confirms that Bob was updated in place.
        assertEquals(3, DatabaseManager.getInstance().getAllContacts().size());
    }

    @Test
    public void settingsToggleTheCallScreenAndTheFlash() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SettingAc settings = Robolectric.buildActivity(SettingAc.class).setup().get();
        // The call screen is on by default, and the contacts row is hidden while no contacts are
        // stored.
        Switch callScreen = settings.findViewById(R.id.drawer_left_callshow_switch);
        Switch flash = settings.findViewById(R.id.drawer_left_flash_switch);
        assertTrue(callScreen.isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.drawer_left_contacts_click).getVisibility());

        settings.findViewById(R.id.drawer_left_flash_click).performClick();
        assertTrue(flash.isChecked() && PrefsStore.isOpenLedFlash());
        // Three clicks on the call-screen row leave it off. With it off, the flash is off too, and
        // the close counter reads 1.
        for (int turn = 0; turn < 3; turn++) {
            settings.findViewById(R.id.drawer_left_callshow_click).performClick();
        }
        assertFalse(callScreen.isChecked() || PrefsStore.isOpenCallScreen());
        assertFalse(flash.isChecked() || PrefsStore.isOpenLedFlash());
        assertEquals(1, PrefsStore.getCloseCallScreenCount());

        // While the call screen is off, the flash cannot be turned on, and a toast explains why.
        settings.findViewById(R.id.drawer_left_flash_click).performClick();
        assertFalse(PrefsStore.isOpenLedFlash());
        assertEquals("Caller Screen is Off, Please  turn it on", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.iv_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void flashWithoutCameraAccessAsksForItFirst() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        SettingAc settings = Robolectric.buildActivity(SettingAc.class).setup().get();
        Switch flash = settings.findViewById(R.id.drawer_left_flash_switch);
        // The first round denies the camera and the second grants it; the switch and the
        // preference must follow each result.
        for (boolean granted : new boolean[]{false, true}) {
            // Clearing first means the wait below sees only the activity that this round's click
            // starts.
            shadowOf(settings).clearNextStartedActivities();
            settings.findViewById(R.id.drawer_left_flash_click).performClick();
            AppDriver.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
            // The permission library asks through its own BridgeActivity, which has to be built by
            // hand so it can receive the result.
            Activity bridge = Robolectric.buildActivity(BridgeActivity.class,
                    shadowOf(settings).getNextStartedActivity()).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(bridge).getLastRequestedPermission();
            if (granted) {
                shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            }
            // 0 and -1 are PackageManager's granted and denied codes.
            bridge.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted ? 0 : -1});
            // The result reaches the screen asynchronously, so the test waits for the switch and
            // the preference to match.
            AppDriver.waitFor(() -> flash.isChecked() == granted && PrefsStore.isOpenLedFlash() == granted);
            assertEquals(granted, flash.isChecked());
            assertEquals(granted, PrefsStore.isOpenLedFlash());
        }
    }

    @Test
    public void flashRowIsHiddenWithoutAFlashAndContactsRowOpensTheList() {
        DatabaseManager.getInstance().saveContacts(Arrays.asList(stored(5, "Eve", "1", "E", "Fire")));
        SettingAc settings = Robolectric.buildActivity(SettingAc.class).setup().get();
        // This test declares no flash unit, so the flash row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.drawer_left_flash_click).getVisibility());
        settings.findViewById(R.id.drawer_left_contacts_click).performClick();
        assertEquals(RCAc.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removeContactsListsThemSortedAndDeletesTheChecked() {
        // The names cover three sort groups: Zed under Z, 123 under #, and Amy under A.
        DatabaseManager.getInstance().saveContacts(new ArrayList<>(Arrays.asList(stored(1, "Zed", "1", "Z", "Fire"),
                stored(2, "123", "2", "#", "Neon"), stored(3, "Amy", "3", "A", "Water"))));
        RCAc screen = Robolectric.buildActivity(RCAc.class).setup().get();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(text(row(screen, i), R.id.tv_name));
        }
        // Letter groups sort alphabetically, and the # group comes after them.
        assertEquals(Arrays.asList("Amy", "Zed", "123"), names);
        // Two items in the # group compare as equal even though their names differ.
        assertEquals(0, new SortKeyComparator().compare(stored(4, "1", "4", "#", ""), stored(5, "2", "5", "#", "")));
        assertFalse(screen.findViewById(R.id.fl_setting).isEnabled());

        // Deleting Amy leaves two contacts. The rebound list shows Zed first, and the screen stays
        // open because contacts remain.
        row(screen, 0).findViewById(R.id.fl_item).performClick();
        screen.findViewById(R.id.fl_setting).performClick();
        assertEquals(2, DatabaseManager.getInstance().getAllContacts().size());
        assertEquals("Zed", text(row(screen, 0), R.id.tv_name));
        assertFalse(screen.isFinishing());

        RemoveContactAdapter adapter = (RemoveContactAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();
        // After a checkbox click, a switch to mode 1 and back with a rebind in between, and then
        // clicks on both rows, two contacts are selected.
        row(screen, 0).findViewById(R.id.iv_checkbox).performClick();
        adapter.setMode(1);
        row(screen, 0);
        adapter.setMode(0);
        row(screen, 0).findViewById(R.id.iv_checkbox).performClick();
        row(screen, 1).findViewById(R.id.iv_checkbox).performClick();
        assertEquals(2, adapter.selectedContacts.size());
        // Deleting the remaining contacts finishes the screen.
        screen.findViewById(R.id.fl_setting).performClick();
        assertTrue(screen.isFinishing());
    }
}
