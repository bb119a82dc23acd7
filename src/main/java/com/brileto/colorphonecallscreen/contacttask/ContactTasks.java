/*
 * Runs ContactStore load, save and existence checks on the shared thread pool and reports each
 * through ResultCallback on the main thread. Every call builds a fresh task, so tasks may overlap
 * and finish in any order. A caller that needs a load after a save must start it from the save's
 * callback.
 */
package com.brileto.colorphonecallscreen.contacttask;

import android.os.AsyncTask;

import com.brileto.colorphonecallscreen.db.ContactStore;
import com.brileto.colorphonecallscreen.model.ResourceEntity;

public class ContactTasks {

    public static void load(ResultCallback callback) {
        new LoadAllTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void update(ResourceEntity contact, ResultCallback callback) {
        new SaveTask(contact,callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void exists(ResourceEntity contact, ResultCallback callback) {
        new ExistsTask(contact,callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    /**
     * Reads the stored entity. The flag is always true, and null means load threw or returned
     * null.
     */
    private static class LoadAllTask extends AsyncTask<String, String, ResourceEntity> {

        private ResultCallback callback;

        public LoadAllTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        protected ResourceEntity doInBackground(String... params) {
            try {
                return ContactStore.getInstance().load();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResourceEntity contact) {
            super.onPostExecute(contact);
            if (callback != null) {
                callback.onResult(true, contact);
            }
        }
    }

    /**
     * Saves the given entity and hands the same instance back. On an exception the field is
     * cleared and null is returned, yet the flag still reads true, so callers must check the
     * entity to spot failure.
     */
    private static class SaveTask extends AsyncTask<String, String, ResourceEntity> {

        private ResultCallback callback;
        private ResourceEntity contact;

        public SaveTask(ResourceEntity contact, ResultCallback callback) {
            this.callback = callback;
            this.contact = contact;
        }

        @Override
        protected ResourceEntity doInBackground(String... params) {
            try {
                ContactStore.getInstance().save(contact);
                return contact;
            } catch (Exception e) {
                e.printStackTrace();
            }
            contact = null;
            return null;
        }

        @Override
        protected void onPostExecute(ResourceEntity contact) {
            super.onPostExecute(contact);
            if (callback != null) {
                callback.onResult(true, contact);
            }
        }
    }

    /**
     * Passes the store's answer as the flag, or false on any exception, and always returns the
     * entity that was checked.
     */
    private static class ExistsTask extends AsyncTask<String, String, Boolean> {

        private ResultCallback callback;
        private ResourceEntity contact;

        public ExistsTask(ResourceEntity contact, ResultCallback callback) {
            this.contact = contact;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                return ContactStore.getInstance().exists(contact);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isExists) {
            super.onPostExecute(isExists);
            if (callback != null) {
                callback.onResult(isExists,contact);
            }
        }
    }
}
