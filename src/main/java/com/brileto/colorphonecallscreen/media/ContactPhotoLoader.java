/*
 * Finds the contact for a phone number through PhoneLookup and decodes that contact's photo into a
 * Bitmap. fetchBitmap starts a PhotoTask on the shared thread pool, so lookups for several numbers
 * can run at once instead of queueing on the serial executor. doInBackground does the query and
 * the decode off the main thread. onPostExecute then hands the result to the callback on the main
 * thread.
 */
package com.brileto.colorphonecallscreen.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.brileto.colorphonecallscreen.MyApplication;

import java.io.InputStream;

/**
 * Loads the photo of the contact that owns a number on the thread pool. The callback gets the
 * bitmap, or null when there is no contact or photo, on the main thread.
 */
public class ContactPhotoLoader {

    public static void fetchBitmap(String number, BitmapCallback callback) {
        new PhotoTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, number);
    }

    private static class PhotoTask extends AsyncTask<String, Void, Bitmap> {

        private BitmapCallback callback;

        public PhotoTask(BitmapCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Bitmap doInBackground(String... numbers) {
            ContentResolver resolver = MyApplication.getInstance().getContentResolver();
            // The number is URI-encoded because the lookup URI carries it as a path segment, where
            // characters such as '+' or '#' would otherwise break it.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(numbers[0]));
            try (Cursor cursor = resolver.query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
                // No row means the number belongs to no contact. When several contacts share the
                // number, only the first match is used.
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
                InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contact);
                // Null when the contact has no photo.
                return photo == null ? null : BitmapFactory.decodeStream(photo);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // With a null callback the loaded bitmap is simply dropped.
            if (callback != null) {
                callback.onBitmapReady(bitmap);
            }
        }
    }
}
