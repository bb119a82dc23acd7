/*
 * Deletes the records for a media path from both the database and the contact store on a
 * background thread, then reports the outcome on the main thread through ResultCallback.
 */
package com.brileto.colorphonecallscreen.contacttask;

import android.os.AsyncTask;

import com.brileto.colorphonecallscreen.db.ContactStore;
import com.brileto.colorphonecallscreen.db.DatabaseManager;

public class ContactDeleter {

    public static void delete(String path, ResultCallback callback) {
        // The thread-pool executor runs tasks in parallel, so overlapping deletes finish in no set
        // order.
        new DeleteTask(path, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class DeleteTask extends AsyncTask<String, String, Boolean> {

        private ResultCallback callback;
        private String path;

        public DeleteTask(String path, ResultCallback callback) {
            this.callback = callback;
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // If the first delete succeeds and the second throws, the first stays done and
                // false is reported.
                DatabaseManager.getInstance().deleteByPath(path);
                ContactStore.getInstance().deleteByPath(path);
                return true;
            } catch (Exception e) {
                 e.printStackTrace();
                 return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (callback != null) {
                // The entity argument is always null for deletes.
                callback.onResult(success, null);
            }
        }
    }
}
