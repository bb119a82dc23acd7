package com.brileto.colorphonecallscreen.db;

import android.util.Log;

import com.brileto.colorphonecallscreen.model.ContactItem;
import com.brileto.colorphonecallscreen.model.ResourceEntity;
import com.brileto.colorphonecallscreen.util.Logger;

import d.a.c.g.d_2;
import d.a.e;

import java.util.List;

public class DatabaseManager {
    d.a.a_2.a_3 config;
    private d.a.a_2 database;
    private static DatabaseManager instance;

    private DatabaseManager() {
        config = new d.a.a_2.a_3();
        config.h("resourcedb.db");
        config.k(3);
        config.i(new d.a.a_2.b_2() {
            @Override
            public void a(d.a.a_2 db) {
                // Write-ahead logging lets SQLite readers proceed while a write is in progress.
                db.getDatabase().enableWriteAheadLogging();
            }
        });
        config.j(new d.a.a_2.c_2() {
            @Override
            public void a(d.a.a_2 db, int oldVersion, int newVersion) {
                // Recreate the resource table and put its old rows back
                try {
                    // The old rows survive the rebuild only in this list, so they must be read
                    // first. oldVersion and newVersion are never checked, so every upgrade takes
                    // this same path.
                    List<ResourceEntity> list =
                            db.c(ResourceEntity.class).b();
                    db.h(ResourceEntity.class);
                    db.e(list);
                    if (Logger.debug) {
                        Logger.logError("wbb", "数据库更新成功");
                    }
                } catch (d.a.d.b_2 dbException) {
                    // A failure is only logged; the constructor carries on either way.
                    Log.e("test", "数据库更新失败");
                    dbException.printStackTrace();
                }
            }
        });
        config.l(new d.a.a_2.d_2() {
            @Override
            public void a(d.a.a_2 db, d_2<?> table) {
                Log.i("JAVA", "onTableCreated：" + table.f());
            }
        });
        database = e.b(config);
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public void saveContacts(List<ContactItem> contacts) {
        // Null or empty input returns before touching the database. Any exception is printed and
        // swallowed, so callers get no failure signal.
        if (contacts == null || contacts.size() <= 0) {
            return;
        }
        try {
            database.e(contacts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int deleteByPath(String path) {
        try {
            // Returns 0 both when nothing matched and when the call throws.
            return database.g(ResourceEntity.class, d.a.c.f.d_2.d("path",
                    "=", path));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void deleteContacts(List<ContactItem> contacts) {
        if (contacts == null || contacts.size() <= 0) {
            return;
        }
        // One call per contact; an exception on one is printed and the loop goes on with the rest.
        for (int i = 0; i < contacts.size(); i++) {
            ContactItem contact = contacts.get(i);
            d.a.c.f.d_2 c = d.a.c.f.d_2.c();
            c.a("id", "=", contact.getId());
            try {
                database.g(ContactItem.class, c);
            } catch (d.a.d.b_2 dbException) {
                dbException.printStackTrace();
            }
        }
    }

    public List<ContactItem> getAllContacts() {
        List<ContactItem> result;
        // Returns null on a database exception, so callers must check before iterating.
        try {
            result = database.c(ContactItem.class).b();
        } catch (d.a.d.b_2 dbException) {
            dbException.printStackTrace();
            result = null;
        }
        return result;
    }

    public ContactItem getContactByNumber(String number) {
        try {
            d.a.c.c_2 selector = database
                    .c(ContactItem.class);
            selector.f("num", "=", number);
            return (ContactItem) selector.c();
        } catch (d.a.d.b_2 dbException) {
            dbException.printStackTrace();
        }
        return null;
    }

    public ContactItem queryContactByNumber(String number) {
        try {
            // Same query on the "num" column as getContactByNumber; both return null on failure.
            d.a.c.c_2 selector = database.c(ContactItem.class);
            selector.f("num", "=", number);
            return (ContactItem) selector.c();
        } catch (d.a.d.b_2 dbException) {
            dbException.printStackTrace();
            return null;
        }
    }

    public List<ResourceEntity> getFilteredResources() {
        // Catches Exception rather than only the database exception, so any error here yields
        // null.
        try {
            d.a.c.c_2 selector = database.c(ResourceEntity.class);
            selector.f("type", "!=", 6);
            selector.a("type", "!=", 5);
            return selector.b();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean containsContact(ContactItem contact) {
        // Returns false both when no row has this id and when the lookup fails. A null contact
        // throws inside the try and also gives false.
        try {
            d.a.c.c_2 selector = database.c(ContactItem.class);
            selector.f("id", "=", contact.getId());
            List<ContactItem> contactItems = selector.b();
            return contactItems != null && contactItems.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void updateContact(ContactItem contact) {
        // A null contact throws here, outside the try, so the exception reaches the caller.
        d.a.c.f.d_2 contactId = d.a.c.f.d_2.c();
        contactId.a("id", "=", contact.getId());
        // The four pairs go to the themtname, type, path and iconid columns, matched by id.
        d.a.b.c.b_2 nameValue = new d.a.b.c.b_2("themtname", contact.getThemeName());
        d.a.b.c.b_2 phoneValue = new d.a.b.c.b_2("type", contact.getType());
        d.a.b.c.b_2 pictureValue = new d.a.b.c.b_2("path", contact.getPath());
        d.a.b.c.b_2 soundValue = new d.a.b.c.b_2("iconid", contact.getIconId());
        try {
            database.j(
                    ContactItem.class,
                    contactId,
                    nameValue,
                    phoneValue,
                    pictureValue,
                    soundValue
            );
        } catch (d.a.d.b_2 dbException) {
            dbException.printStackTrace();
        }
    }
}
