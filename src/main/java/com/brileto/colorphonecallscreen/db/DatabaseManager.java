/*
 * Keeps one shared xUtils database handle for the app's resource and contact tables and wraps the
 * reads and writes on it. The private constructor configures the database with its name, version,
 * write-ahead logging, and upgrade and table-creation listeners, then opens it. getInstance
 * creates that object on first use and hands the same one back afterwards. Each query method uses
 * the one handle field and builds an xUtils where clause on a column. Library exceptions are
 * caught, so callers get null, 0, false or no change instead of a throw.
 */
package com.brileto.colorphonecallscreen.db;

import android.util.Log;

import com.brileto.colorphonecallscreen.model.ContactItem;
import com.brileto.colorphonecallscreen.model.ResourceEntity;
import com.brileto.colorphonecallscreen.util.Logger;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.List;

public class DatabaseManager {
    DbManager.DaoConfig config;
    private DbManager database;
    private static DatabaseManager instance;

    private DatabaseManager() {
        config = new DbManager.DaoConfig();
        config.setDbName("resourcedb.db");
        // Raising this number makes xUtils call the upgrade listener below on the next open,
        // passing the stored and new versions.
        config.setDbVersion(3);
        config.setDbOpenListener(new DbManager.DbOpenListener() {
            @Override
            public void onDbOpened(DbManager db) {
                // Runs on every open, so write-ahead logging is on for each handle made from this
                // config.
                db.getDatabase().enableWriteAheadLogging();
            }
        });
        config.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                // Recreate the resource table and put its old rows back
                try {
                    List<ResourceEntity> list =
                            db.selector(ResourceEntity.class).findAll();
                    // Rows are read into memory before the drop so that save can build the table
                    // again from the current ResourceEntity annotations and insert them back.
                    db.dropTable(ResourceEntity.class);
                    db.save(list);
                    if (Logger.debug) {
                        Logger.logError("wbb", "数据库更新成功");
                    }
                } catch (DbException dbException) {
                    Log.e("test", "数据库更新失败");
                    dbException.printStackTrace();
                }
            }
        });
        config.setTableCreateListener(new DbManager.TableCreateListener() {
            @Override
            public void onTableCreated(DbManager db, TableEntity<?> table) {
                Log.i("JAVA", "onTableCreated：" + table.getName());
            }
        });
        // If opening fails, database stays null and the instance is still handed out with it
        // unset.
        try {
            database = x.getDb(config);
        } catch (DbException dbException) {
            dbException.printStackTrace();
        }
    }

    /**
     * Built lazily on the first call; later calls return the same instance and its handle.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * Null or empty lists return before touching the database; an exception from the batch save is
     * printed and swallowed.
     */
    public void saveContacts(List<ContactItem> contacts) {
        if (contacts == null || contacts.size() <= 0) {
            return;
        }
        try {
            database.save(contacts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the count that delete reports for resource rows whose path equals the argument, or 0
     * when the delete throws.
     */
    public int deleteByPath(String path) {
        try {
            return database.delete(ResourceEntity.class, WhereBuilder.b("path",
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
        // Deletes one row per contact, keyed on its id; a failed delete is printed and the loop
        // moves on, so earlier deletions stay done.
        for (int i = 0; i < contacts.size(); i++) {
            ContactItem contact = contacts.get(i);
            WhereBuilder where = WhereBuilder.b();
            where.and("id", "=", contact.getId());
            try {
                database.delete(ContactItem.class, where);
            } catch (DbException dbException) {
                dbException.printStackTrace();
            }
        }
    }

    public List<ContactItem> getAllContacts() {
        List<ContactItem> result;
        try {
            result = database.selector(ContactItem.class).findAll();
        } catch (DbException dbException) {
            dbException.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Returns the first contact whose num column equals the number, or null when none matches or
     * the query throws.
     */
    public ContactItem getContactByNumber(String number) {
        try {
            Selector selector = database
                    .selector(ContactItem.class);
            selector.where("num", "=", number);
            return (ContactItem) selector.findFirst();
        } catch (DbException dbException) {
            dbException.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the same num lookup as getContactByNumber, returning null from inside the catch.
     */
    public ContactItem queryContactByNumber(String number) {
        try {
            Selector selector = database.selector(ContactItem.class);
            selector.where("num", "=", number);
            return (ContactItem) selector.findFirst();
        } catch (DbException dbException) {
            dbException.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps resources whose type is neither 6 nor 5: types 1 and 7 pass, 5 and 6 are left out.
     * Returns null when the query throws.
     */
    public List<ResourceEntity> getFilteredResources() {
        try {
            Selector selector = database.selector(ResourceEntity.class);
            selector.where("type", "!=", 6);
            selector.and("type", "!=", 5);
            return selector.findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when findAll yields at least one row with the contact's id; no match, a null
     * result or any exception, including a null contact, gives false.
     */
    public boolean containsContact(ContactItem contact) {
        try {
            Selector selector = database.selector(ContactItem.class);
            selector.where("id", "=", contact.getId());
            List<ContactItem> contactItems = selector.findAll();
            return contactItems != null && contactItems.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Overwrites the themtname, type, path and iconid columns of rows whose id equals the
     * contact's id; other columns keep their values and nothing is inserted when no row matches.
     */
    public void updateContact(ContactItem contact) {
        WhereBuilder contactId = WhereBuilder.b();
        contactId.and("id", "=", contact.getId());
        KeyValue themeValue = new KeyValue("themtname", contact.getTheme());
        KeyValue typeValue = new KeyValue("type", contact.getType());
        KeyValue pathValue = new KeyValue("path", contact.getPath());
        KeyValue iconValue = new KeyValue("iconid", contact.getIconId());
        try {
            database.update(
                    ContactItem.class,
                    contactId,
                    themeValue,
                    typeValue,
                    pathValue,
                    iconValue
            );
        } catch (DbException dbException) {
            dbException.printStackTrace();
        }
    }
}
