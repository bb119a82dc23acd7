/*
 * Supplies the themes bundled with the app and removes stored theme records. buildDefaults returns
 * one ResourceEntity per bundled theme, each pointing at a raw resource through an
 * android.resource URI. cleanupThemes runs ThemeCleanupTask on the thread pool. That task deletes
 * every stored record whose path contains the android.resource scheme, or whose type is 1. Because
 * every path built by buildDefaults contains that scheme, cleanup removes any bundled theme that
 * was saved to the database.
 */
package com.brileto.colorphonecallscreen.media;

import android.os.AsyncTask;

import com.brileto.colorphonecallscreen.MyApplication;
import com.brileto.colorphonecallscreen.R;
import com.brileto.colorphonecallscreen.model.ResourceEntity;
import com.brileto.colorphonecallscreen.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class ThemeCatalog {

  /**
   * Builds a new list on each call with 17 entries in a fixed order, all of type 3. Display name,
   * icon and raw resource name are set separately and need not match, e.g. "Melt" uses raw
   * "melting". Each timestamp is taken at build time, so entries from one call can differ by a few
   * milliseconds.
   */
  public static ArrayList<ResourceEntity> buildDefaults() {
    ArrayList<ResourceEntity> items = new ArrayList<>();

    // Every entry follows the same steps: name, thumbnail drawable, type 3, current time and raw
    // resource URI, then it is appended. The list order is the order that callers receive.
    ResourceEntity golden = new ResourceEntity();
    golden.setName("Golden Chain");
    golden.setIconId(R.drawable.thumb_golden);
    golden.setType(3);
    golden.setTimestamp(System.currentTimeMillis());
    golden.setPath("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/" + "golden");
    items.add(golden);

    ResourceEntity link = new ResourceEntity();
    link.setName("Links");
    link.setIconId(R.drawable.thumb_link);
    link.setType(3);
    link.setTimestamp(System.currentTimeMillis());
    link.setPath("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/" + "link");
    items.add(link);

    ResourceEntity fireskull = new ResourceEntity();
    fireskull.setName("FireSkull");
    fireskull.setIconId(R.drawable.thumb_fireskull);
    fireskull.setType(3);
    fireskull.setTimestamp(System.currentTimeMillis());
    fireskull.setPath("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/" + "fireskull");
    items.add(fireskull);

    ResourceEntity particles = new ResourceEntity();
    particles.setName("Particles");
    particles.setIconId(R.drawable.thumb_particles);
    particles.setType(3);
    particles.setTimestamp(System.currentTimeMillis());
    particles.setPath("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/" + "particles");
    items.add(particles);

    ResourceEntity christmas = new ResourceEntity();
    christmas.setName("Christmas");
    christmas.setIconId(R.drawable.thumb_christmas);
    christmas.setType(3);
    christmas.setTimestamp(System.currentTimeMillis());
    christmas.setPath("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/" + "christmas");
    items.add(christmas);

    ResourceEntity magiccolor = new ResourceEntity();
    magiccolor.setName("Magic Color");
    magiccolor.setIconId(R.drawable.thumb_magiccolor);
    magiccolor.setType(3);
    magiccolor.setTimestamp(System.currentTimeMillis());
    magiccolor.setPath("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/" + "magiccolor");
    items.add(magiccolor);

    ResourceEntity coolwind = new ResourceEntity();
    coolwind.setName("CoolWind");
    coolwind.setIconId(R.drawable.thumb_coolwind);
    coolwind.setType(3);
    coolwind.setTimestamp(System.currentTimeMillis());
    coolwind.setPath("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/" + "coolwind");
    items.add(coolwind);

    ResourceEntity firework = new ResourceEntity();
    firework.setName("FireWorks");
    firework.setIconId(R.drawable.thumb_firework);
    firework.setType(3);
    firework.setTimestamp(System.currentTimeMillis());
    firework.setPath("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/" + "firework");
    items.add(firework);

    // "Light" uses thumb_lights and raw "lights". It is a separate entry from "Lighting" below,
    // which uses thumb_lighting and raw "lighting".
    ResourceEntity lights = new ResourceEntity();
    lights.setName("Light");
    lights.setIconId(R.drawable.thumb_lights);
    lights.setType(3);
    lights.setTimestamp(System.currentTimeMillis());
    lights.setPath("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/" + "lights");
    items.add(lights);

    ResourceEntity purplelight = new ResourceEntity();
    purplelight.setName("Purple Light");
    purplelight.setIconId(R.drawable.thumb_purplelight);
    purplelight.setType(3);
    purplelight.setTimestamp(System.currentTimeMillis());
    purplelight.setPath("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/" + "purplelight");
    items.add(purplelight);

    ResourceEntity lighting = new ResourceEntity();
    lighting.setName("Lighting");
    lighting.setIconId(R.drawable.thumb_lighting);
    lighting.setType(3);
    lighting.setTimestamp(System.currentTimeMillis());
    lighting.setPath("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/" + "lighting");
    items.add(lighting);

    ResourceEntity melting = new ResourceEntity();
    melting.setName("Melt");
    melting.setIconId(R.drawable.thumb_melt);
    melting.setType(3);
    melting.setTimestamp(System.currentTimeMillis());
    melting.setPath("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/" + "melting");
    items.add(melting);

    ResourceEntity water = new ResourceEntity();
    water.setName("Water");
    water.setIconId(R.drawable.thumb_water);
    water.setType(3);
    water.setTimestamp(System.currentTimeMillis());
    water.setPath("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/" + "water");
    items.add(water);

    ResourceEntity robot = new ResourceEntity();
    robot.setName("Robot");
    robot.setIconId(R.drawable.thumb_robot);
    robot.setType(3);
    robot.setTimestamp(System.currentTimeMillis());
    robot.setPath("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/" + "robot");
    items.add(robot);

    ResourceEntity fire = new ResourceEntity();
    fire.setName("Fire");
    fire.setIconId(R.drawable.thumb_fire);
    fire.setType(3);
    fire.setTimestamp(System.currentTimeMillis());
    fire.setPath("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/" + "fire");
    items.add(fire);

    // The drawable and raw resource names here must exist in the build, because R fields and raw
    // names are looked up exactly as written.
    ResourceEntity chicken = new ResourceEntity();
    chicken.setName("Chicken");
    chicken.setIconId(R.drawable.thumb_chicken);
    chicken.setType(3);
    chicken.setTimestamp(System.currentTimeMillis());
    chicken.setPath("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/" + "chicken");
    items.add(chicken);

    ResourceEntity neon = new ResourceEntity();
    neon.setName("Neon");
    neon.setIconId(R.drawable.thumb_neon);
    neon.setType(3);
    neon.setTimestamp(System.currentTimeMillis());
    neon.setPath("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/" + "neon");
    items.add(neon);

    // A fresh list is returned each call, so callers may add to it or reorder it without affecting
    // later calls.
    return items;
  }

  /**
   * Runs on a background thread and returns null; it has no onPostExecute, so callers get no
   * completion signal.
   */
  public static class ThemeCleanupTask extends AsyncTask<String, String, String> {
    @Override
    protected String doInBackground(String... params) {
      // A null result from the query skips the loop, so nothing is deleted.
      List<ResourceEntity> resourceEntities = DatabaseManager.getInstance().getFilteredResources();
      if (resourceEntities != null) {
        for (ResourceEntity entity : resourceEntities) {
          String entityPath = entity.getPath();
          // Removes bundled themes and entries of type 1
          if ((entityPath != null && entityPath.contains("android.resource://")) || entity.getType() == 1) {
            // Deletion is keyed by path, so for a type 1 entry with a null path, deleteByPath
            // receives null.
            DatabaseManager.getInstance().deleteByPath(entityPath);
          }
        }
      }
      return null;
    }
  }

  /**
   * Returns at once, before any deletion has happened; a database read made right after this call
   * may still see the old records.
   */
  public static void cleanupThemes() {
    new ThemeCleanupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
}
