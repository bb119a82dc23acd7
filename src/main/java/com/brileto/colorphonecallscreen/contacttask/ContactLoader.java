/*
 * Looks up a ContactItem by phone number in the database on a background thread and hands it to a
 * ContactCallback on the main thread.
 */
package com.brileto.colorphonecallscreen.contacttask;

import android.os.AsyncTask;

import com.brileto.colorphonecallscreen.db.DatabaseManager;
import com.brileto.colorphonecallscreen.model.ContactItem;

public class ContactLoader {

    public static void load(String number, ContactCallback callback) {
        // Runs on the shared thread pool, so parallel lookups may complete in any order.
        new LoadTask(number, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class LoadTask extends AsyncTask<String, String, ContactItem> {

        private ContactCallback callback;
        private String number;

        public LoadTask(String number, ContactCallback callback) {
            this.callback = callback;
            this.number = number;
        }

        @Override
        protected ContactItem doInBackground(String... params) {
            try {
                // An exception yields null, so the callback cannot tell a failed query from a null
                // result.
                return DatabaseManager.getInstance().queryContactByNumber(number);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ContactItem contactItem) {
            super.onPostExecute(contactItem);
            // Without a callback the result is dropped.
            if (callback != null) {
                callback.onLoaded(contactItem);
            }
        }
    }
}
