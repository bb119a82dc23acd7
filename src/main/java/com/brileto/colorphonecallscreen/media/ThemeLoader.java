/*
 * Builds the theme list on a background thread and delivers it to a LoadListener on the UI thread.
 * When includeDefaults is set, the list holds the bundled themes from ThemeCatalog.buildDefaults.
 * On API 21 and above, if the notification listener is not enabled, one entity of type 1011 is
 * placed first. With includeDefaults false, an empty list is delivered.
 */
package com.brileto.colorphonecallscreen.media;

import android.os.AsyncTask;
import android.os.Build;

import com.brileto.colorphonecallscreen.model.ResourceEntity;
import com.brileto.colorphonecallscreen.util.PermissionUtil;

import java.util.ArrayList;

public class ThemeLoader {

  private static class LoadTask extends AsyncTask<String, String, ArrayList<ResourceEntity>> {

    private ArrayList<ResourceEntity> results;
    /**
     * May be null, in which case the results are dropped.
     */
    private LoadListener listener;
    private boolean firstPage = true;
    private final boolean includeDefaults;

    public LoadTask(int page, boolean includeDefaults, LoadListener listener) {
      this.listener = listener;
      this.includeDefaults = includeDefaults;
    }

    @Override
    protected ArrayList<ResourceEntity> doInBackground(String... params) {

      ArrayList<ResourceEntity> array = new ArrayList<ResourceEntity>();

      // Added before the bundled themes, so the type 1011 entity is always at index 0 when
      // present; it carries only its type.
      if (includeDefaults && Build.VERSION.SDK_INT >= 21) {
        if (!PermissionUtil.isNotificationListenerEnabled()) {
          ResourceEntity resourceEntity = new ResourceEntity();
          resourceEntity.setType(1011);
          array.add(resourceEntity);
        }
      }
      // The same flag also gates the 1011 entity, so without it the list stays empty.
      if (includeDefaults) {
        array.addAll(ThemeCatalog.buildDefaults());
      }

      return array;
    }

    @Override
    protected void onPostExecute(ArrayList<ResourceEntity> resourceEntities) {
      super.onPostExecute(resourceEntities);
      if (listener != null) {
        // isFirstPage comes from firstPage, which is true here.
        listener.onLoaded(resourceEntities, firstPage);
      }
    }

    @Override
    protected void onProgressUpdate(String... values) {
      super.onProgressUpdate(values);
      if (listener != null) {
        listener.onProgress(results);
      }
    }
  }

  /**
   * Returns immediately; onLoaded runs later on the UI thread once the background list is built.
   */
  public static void load(int page, boolean includeDefaults, LoadListener listener) {
    new LoadTask(page, includeDefaults, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public interface LoadListener {

    void onLoaded(ArrayList<ResourceEntity> result, boolean isFirstPage);

    void onProgress(ArrayList<ResourceEntity> results);
  }
}
