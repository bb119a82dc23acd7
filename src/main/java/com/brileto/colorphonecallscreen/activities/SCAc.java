/*
 * Lists the device's phone contacts so the user can pick who gets the theme passed in under
 * EXTRA_LIST, then saves the picks. initViews posts setupViews and the query to the decor view, so
 * they run after the layout is attached. ContactQueryHandler loads phone rows asynchronously and
 * builds allContacts. A background thread then replaces each entry with the stored record for the
 * same number, if there is one, and hands the merged list to the adapter on the UI thread.
 * Checking items fills checkedContacts and enables the save container; saving updates stored
 * contacts and inserts the rest.
 */
package com.brileto.colorphonecallscreen.activities;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileto.colorphonecallscreen.R;
import com.brileto.colorphonecallscreen.adapter.ContactAdapter;
import com.brileto.colorphonecallscreen.db.DatabaseManager;
import com.brileto.colorphonecallscreen.model.Contact;
import com.brileto.colorphonecallscreen.model.ContactItem;
import com.brileto.colorphonecallscreen.model.ResourceEntity;
import com.brileto.colorphonecallscreen.util.AppUtils;
import com.brileto.colorphonecallscreen.util.FontProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * homeInfo is read in onCreate; the contact list is built by the nested query handler.
 */
public class SCAc extends BaseActivity {

    private ResourceEntity homeInfo;
    /**
     * Intent extra key, also used by ResultsAc when it starts this screen.
     */
    public static String EXTRA_LIST = "list";
    private FrameLayout container;
    private ImageView backIcon;
    private TextView titleText;
    private TextView settingText;
    private RecyclerView recyclerView;
    private ContactAdapter contactAdapter;
    private ProgressBar loadingBar;
    /**
     * Created with the activity, so queryTask runs on the thread that built it.
     */
    private Handler handler = new Handler();
    /**
     * 所有联系人信息
     */
    private List<ContactItem> allContacts = new ArrayList<>();
    /**
     * Recreated on each queryContacts call.
     */
    ContactQueryHandler queryHandler;
    private LinearLayoutManager layoutManager;
    private Typeface typeface;

    /**
     * Posted to handler from the decor-view callback, so the query starts after setupViews.
     */
    private Runnable queryTask = new Runnable() {
        @Override
        public void run() {
            queryContacts();
        }
    };

    /**
     * Asks for phone rows with names, numbers, sort keys and ids, sorted by sort_key with
     * localized collation. Token 0 and the null cookie are not read back. If creating or starting
     * the query throws, the exception is printed and the list stays empty.
     */
    private void queryContacts() {

        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Contacts.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.Contacts.STARRED,
                ContactsContract.CommonDataKinds.Phone.TYPE,
        };

        try {
            queryHandler = new ContactQueryHandler(this, getContentResolver());
            queryHandler.startQuery(0,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    null,
                    null,
                    "sort_key COLLATE LOCALIZED ASC");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Collects only contacts that are not stored yet; they are written in one batch.
     */
    private List<ContactItem> selectedContacts = new ArrayList<>();
    /**
     * Replaced wholesale on each adapter callback, so it always mirrors the adapter's current
     * checked set.
     */
    private List<ContactItem> checkedContacts = new ArrayList<>();

    private void setupViews() {
        typeface = FontProvider.getRegularTypeface();
        backIcon = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recyclerView);
        container = findViewById(R.id.fl_setting);
        settingText = findViewById(R.id.tv_setting);
        loadingBar = findViewById(R.id.contactloading);
        // Saving stays disabled until the adapter reports at least one checked contact.
        container.setEnabled(false);
        titleText.setTypeface(typeface);
        settingText.setTypeface(typeface);

        // The adapter starts with the live allContacts list; setData later gives it the merged
        // list.
        contactAdapter = new ContactAdapter(this, allContacts);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(contactAdapter);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contactAdapter.setListener(new ContactAdapter.ContactListener() {
            @Override
            public void onItemChecked(View v, int position, List<ContactItem> checkContacts) {
                checkedContacts.clear();
                checkedContacts.addAll(checkContacts);
                container.setEnabled(checkContacts.size() > 0);
            }
        });
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelectedContacts();
            }
        });

        if (isRtl) {
            if (backIcon != null) {
                backIcon.setRotation(180);
            }
        }
    }

    /**
     * Each checked contact is copied with its own id, name, number and sort letter plus the
     * theme's icon id, path, name and type. For example, with three checked and one already
     * stored, one row is updated and two are saved in a batch. If homeInfo is null the batch is
     * empty. The screen then closes.
     */
    private void saveSelectedContacts() {
        for (int i = 0; i < checkedContacts.size(); i++) {
            if (homeInfo != null) {
                ContactItem contact = checkedContacts.get(i);
                ContactItem info = new ContactItem();
                info.setId(contact.getId());
                info.setIconId(homeInfo.getIconId());
                info.setName(contact.getName());
                info.setNumber(contact.getNumber());
                info.setPath(homeInfo.getPath());
                info.setTheme(homeInfo.getName());
                info.setType(homeInfo.getType());
                info.setSortLetter(contact.getSortLetter());
                if (DatabaseManager.getInstance().containsContact(info)) {
                    DatabaseManager.getInstance().updateContact(info);
                } else {
                    selectedContacts.add(info);
                }
            }
        }

        DatabaseManager.getInstance().saveContacts(selectedContacts);
        finish();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_select_contact);
        // Posting to the decor view runs setup after the content view is attached.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                setupViews();
                handler.post(queryTask);
            }
        });
    }

    /**
     * If the extra is missing, homeInfo stays null and saving stores nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            homeInfo = (ResourceEntity) getIntent().getSerializableExtra(EXTRA_LIST);
        }
    }


    /**
     * AsyncQueryHandler runs the query off the main thread and delivers onQueryComplete on the
     * thread that created it.
     */
    private class ContactQueryHandler extends AsyncQueryHandler {

        final SCAc activity;

        public ContactQueryHandler(SCAc activity, ContentResolver cr) {
            super(cr);
            this.activity = activity;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);

            // Non-empty cursors are parsed; an empty cursor is only closed.
            if (cursor != null && cursor.getCount() > 0) {
                int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int sortKeyIndex = cursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY);
                while (cursor.moveToNext()) {
                    String number = cursor.getString(numberIndex);
                    // Spaces are stripped, so "12 34 56" becomes "123456". If the replace throws,
                    // the number becomes empty and the row is skipped.
                    if (number != null) {
                        try {
                            number = number.replace(" ", "");// 去除空格
                        } catch (Exception e) {
                            number = "";
                            e.printStackTrace();
                        }
                    }
                    // Rows without a usable number are dropped; the name may still be null.
                    if (number != null && !"".equals(number) && !TextUtils.isEmpty(number)) {
                        int id = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        String name = cursor.getString(nameIndex);
                        String sortKey = cursor.getString(sortKeyIndex);
                        String photoId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
                        Contact contact = new Contact();
                        contact.setId(id);
                        contact.setSortKey(sortKey);
                        contact.setNumber(number);
                        String sortLetter = AppUtils.toSortLetter(name);
                        contact.setSortLetter(sortLetter);
                        // The photo id is kept only on Contact and is not copied into the
                        // ContactItem.
                        if (photoId != null && !photoId.equals("")) {
                            contact.setHead(photoId);
                        }
                        if (name != null) {
                            contact.setName(name);
                        }

                        ContactItem item = new ContactItem();
                        item.setSortLetter(contact.getSortLetter());
                        item.setName(contact.getName());
                        item.setNumber(contact.getNumber().trim());
                        item.setId(contact.getId());
                        activity.allContacts.add(item);
                    }
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                // The lookup runs once per contact against the database, so it is moved off the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.allContacts != null && activity.allContacts.size() > 0) {
                            final List<ContactItem> matched = new ArrayList<>();
                            for (int i = 0; i < activity.allContacts.size(); i++) {
                                // A stored record replaces the plain entry, so contacts that
                                // already have a theme show that record.
                                ContactItem item = DatabaseManager.getInstance().getContactByNumber(activity.allContacts.get(i).getNumber());
                                if (item == null) {
                                    matched.add(activity.allContacts.get(i));
                                } else {
                                    matched.add(item);
                                }
                            }
                            // Adapter updates must happen on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (matched != null && matched.size() > 0) {
                                        activity.contactAdapter.setData(matched, true);
                                        activity.contactAdapter.notifyDataSetChanged();
                                        if (matched.size() != 0) {
                                            // The loading bar is hidden only here, once a
                                            // non-empty merged list is shown.
                                            loadingBar.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }).start();
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }


}
