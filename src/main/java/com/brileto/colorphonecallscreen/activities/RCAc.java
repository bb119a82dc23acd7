/*
 * Screen that lists stored contacts sorted with SortKeyComparator and lets the user check some and
 * delete them from the database. The adapter's check callback copies its selection into
 * selectedContacts and enables the delete area only while something is checked. Deleting clears
 * the adapter's selection and calls onReady, which reloads and re-sorts from DatabaseManager,
 * disables the delete area again, and finishes the activity once no contacts remain.
 */
package com.brileto.colorphonecallscreen.activities;

import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileto.colorphonecallscreen.R;
import com.brileto.colorphonecallscreen.adapter.RemoveContactAdapter;
import com.brileto.colorphonecallscreen.db.DatabaseManager;
import com.brileto.colorphonecallscreen.model.ContactItem;
import com.brileto.colorphonecallscreen.util.FontProvider;
import com.brileto.colorphonecallscreen.util.Logger;
import com.brileto.colorphonecallscreen.util.SortKeyComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RCAc extends BaseActivity {

    private Typeface typeface;

    private SortKeyComparator sortComparator;

    private ImageView backButton;
    private TextView titleText;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RemoveContactAdapter contactAdapter;

    private FrameLayout settingClickArea;
    private TextView settingText;

    /**
     * Starts empty and is handed to the adapter at creation; onReady replaces it with the database
     * result.
     */
    private List<ContactItem> contacts = new ArrayList<>();
    /**
     * Copy of the adapter's checked contacts, refreshed on every check change.
     */
    private List<ContactItem> selectedContacts = new ArrayList<>();

    /**
     * Does nothing when nothing is selected. After the delete, the adapter's own selection is
     * cleared so removed contacts are not submitted again, and onReady reloads the list.
     */
    private void deleteSelectedContacts() {
        if (selectedContacts != null && selectedContacts.size() > 0) {
            Logger.logError("deletecontact",
                    "Activity中要删除的数据：" + selectedContacts.size() + "\n==========================");
            DatabaseManager.getInstance().deleteContacts(selectedContacts);
            contactAdapter.selectedContacts.clear();
            onReady();
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_set_contact);
        typeface = FontProvider.getRegularTypeface();
        sortComparator = new SortKeyComparator();

        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recyclerView);
        settingClickArea = findViewById(R.id.fl_setting);
        settingText = findViewById(R.id.tv_setting);

        titleText.setTypeface(typeface);
        settingText.setTypeface(typeface);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        contactAdapter = new RemoveContactAdapter(this, contacts);
        recyclerView.setAdapter(contactAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RCAc.this.finish();
            }
        });

        contactAdapter.setMode(0);

        contactAdapter.setListener(new RemoveContactAdapter.RemoveContactListener() {
            @Override
            public void onItemChecked(View view, int position, List<ContactItem> selectedList) {
                // The list is copied rather than kept by reference, so later changes to the
                // adapter's list do not alter it.
                selectedContacts.clear();
                selectedContacts.addAll(selectedList);
                settingClickArea.setEnabled(selectedList.size() > 0);
            }
        });

        settingClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedContacts();
            }
        });
    }

    @Override
    protected void onReady() {
        contacts = DatabaseManager.getInstance().getAllContacts();
        // The delete area is disabled on each reload, because the reload starts with no contacts
        // checked.
        settingClickArea.setEnabled(false);
        if (contacts != null && contacts.size() > 0) {
            Collections.sort(contacts, sortComparator);
            contactAdapter.setData(contacts, true);
            contactAdapter.notifyDataSetChanged();
        } else {
            // With no contacts left, for example after the last one is deleted, the screen closes.
            finish();
        }
    }

}
