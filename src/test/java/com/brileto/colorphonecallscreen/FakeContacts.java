/*
 * Serves a fixed set of contacts under the contacts authority: the phone-number list, the lookup
 * of one number, and a contact's photo bytes. install() sets the rows in a static list, because
 * Robolectric creates the provider instance itself. Insert, update and delete change nothing.
 */
package com.brileto.colorphonecallscreen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts for the tests: answers the phone-number list, the lookup of a number and
 * a contact's photo.
 */
public class FakeContacts extends ContentProvider {
    /**
     * Each row holds id, name, number, sort key, and photo bytes or null.
     */
    private static final List<Object[]> rows = new ArrayList<>();

    /** Registers the provider with these contacts: id, name, number, sort key, photo or null. */
    public static void install(Object[]... contacts) {
        // The rows are replaced rather than appended, so each install starts from only its own
        // contacts.
        rows.clear();
        for (Object[] contact : contacts) {
            rows.add(contact);
        }
        Robolectric.buildContentProvider(FakeContacts.class).create(ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows) {
            boolean lookup = path.get(0).equals("phone_lookup");
            // A lookup URI carries the number in segment 1. A stored 555 0100 matches 5550100
            // because spaces are removed before comparing.
            if (lookup && !row[2].toString().replace(" ", "").equals(path.get(1))) {
                continue;
            }
            if (path.get(0).equals("contacts")) {
                // A photo URI carries the contact id in segment 1. The match's photo is returned
                // as the only value, and a contact without a photo gives an empty cursor.
                if (path.get(1).equals(row[0].toString()) && row[4] != null) {
                    cursor.addRow(new Object[]{row[4]});
                }
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                // Every other query maps each requested column by name and leaves unknown columns
                // null. Selection and sort order are ignored, so rows come back in install order.
                values[i] = column.equals("display_name") ? row[1] : column.equals("data1") ? row[2]
                        : column.equals("sort_key") ? row[3] : column.equals("contact_id") || column.equals("_id") ? row[0] : null;
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
