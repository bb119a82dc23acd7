/*
 * Runs ContentFetcher.fetch for one number on AsyncTask's thread pool. The string is then
 * delivered to a FetchCallback on the UI thread, or onError is called when there is no result.
 */
package com.brileto.colorphonecallscreen.media;

import android.os.AsyncTask;

import com.brileto.colorphonecallscreen.MyApplication;
import com.brileto.colorphonecallscreen.util.ContentFetcher;

public class RemoteFetcher {

  public static void fetchString(String number, FetchCallback callback) {
    // The pool executor lets several fetches run in parallel instead of queuing on the serial
    // executor.
    new FetchTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, number);
  }

  public static class FetchTask extends AsyncTask<String, Void, String> {

    private FetchCallback callback;

    public FetchTask(FetchCallback callback) {
      this.callback = callback;
    }

    @Override
    protected String doInBackground(String... numbers) {
      try {
        return ContentFetcher.fetch(MyApplication.getInstance(), numbers[0]);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(String name) {
      super.onPostExecute(name);

      // A null result covers both a thrown exception and a null returned by fetch, and both lead
      // to onError. A null callback drops the result silently.
      if (name != null) {
        if (callback != null) {
          callback.onFetched(name);
        }
      } else {
        if (callback != null) {
          callback.onError();
        }
      }
    }
  }
}
