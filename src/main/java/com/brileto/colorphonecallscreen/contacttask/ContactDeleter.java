package com.brileto.colorphonecallscreen.contacttask;

import android.os.AsyncTask;

import com.brileto.colorphonecallscreen.db.ContactStore;
import com.brileto.colorphonecallscreen.db.DatabaseManager;

/**
 * Runs contact deletion on a pooled background thread. The result reaches ResultCallback on the
 * main thread.
 */
public class ContactDeleter {

    public static void delete(String number, ResultCallback callback) {
        new DeleteTask(number, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class DeleteTask extends AsyncTask<String, String, Boolean> {

        private ResultCallback callback;
        private String number;

        public DeleteTask(String number, ResultCallback callback) {
            this.callback = callback;
            this.number = number;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The DatabaseManager row is removed before the ContactStore entry. If the first
                // call throws, the second is skipped and the callback gets false.
                DatabaseManager.getInstance().deleteByPath(number);
                ContactStore.getInstance().deleteByNumber(number);
                return true;
            } catch (Exception e) {
                 e.printStackTrace();
                 return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (callback != null) {
                // The contact argument is always null here; only the flag carries the result.
                callback.onResult(aBoolean, null);
            }
        }
    }
}
