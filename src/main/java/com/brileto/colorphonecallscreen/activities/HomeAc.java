/*
 * Home screen that shows a two-column grid of themes loaded page by page, with a side drawer for
 * rating, sharing and settings. onCreate checks notification-listener access first; if it is
 * missing, a grant dialog is shown and the method returns before the first-run step. Otherwise, on
 * first launch, it stores a built-in default theme through ContactTasks and broadcasts
 * dataUpdateAction. initViews builds the grid, loads the first page and registers a local receiver
 * for that action, which onDestroy unregisters. onResume drops a leading full-width type-1011 item
 * once notification-listener access is enabled.
 */
package com.brileto.colorphonecallscreen.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.brileto.colorphonecallscreen.MyApplication;
import com.brileto.colorphonecallscreen.R;
import com.brileto.colorphonecallscreen.adapter.HomeAdapter;
import com.brileto.colorphonecallscreen.model.ResourceEntity;
import com.brileto.colorphonecallscreen.receiver.CallbackReceiver;
import com.brileto.colorphonecallscreen.media.ThemeLoader;
import com.brileto.colorphonecallscreen.contacttask.ContactTasks;
import com.brileto.colorphonecallscreen.contacttask.ResultCallback;
import com.brileto.colorphonecallscreen.util.ActionCallback;
import com.brileto.colorphonecallscreen.util.Actions;
import com.brileto.colorphonecallscreen.util.AppUtils;
import com.brileto.colorphonecallscreen.util.FontProvider;
import com.brileto.colorphonecallscreen.util.GrantDialog;
import com.brileto.colorphonecallscreen.util.PermissionUtil;
import com.brileto.colorphonecallscreen.util.PrefsStore;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;

public class HomeAc extends BaseActivity implements View.OnClickListener, CallbackReceiver.IntentListener {

    private FrameLayout shareClickArea;
    private FrameLayout rateUsClickArea;
    private FrameLayout settingClickArea;

    private ImageView menuButton;
    private TextView titleText;
    private LRecyclerView mainList;

    private DrawerLayout drawerLayout;
    private TextView appNameText;
    private TextView appSubNameText;

    private TextView shareText;
    private TextView rateUsText;
    private TextView settingText;
    private ProgressBar progressBar;

    private HomeAdapter contentAdapter;
    private LRecyclerViewAdapter recyclerAdapter;

    private CallbackReceiver contactReceiver;

    /**
     * Set to true in onResume the first time the leading type-1011 item is removed.
     */
    private boolean defaultApplied = false;

    /**
     * Reset to 1 by loadFirstPage and advanced by one only when the last loaded item carries a
     * non-null extra.
     */
    private int pageNumber = 1;

    /**
     * Holds the latest partial list handed to onProgress; the final list goes straight into the
     * adapter instead.
     */
    private ArrayList<ResourceEntity> loadedItems;

    /**
     * Both preference fields are assigned in onCreate only after the notification-listener check
     * passes, so they stay null while the grant dialog is shown.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs = null;

    /**
     * Restarts paging at page 1 and shows the spinner until ThemeLoader calls back. In the
     * callback the adapter contents are replaced, and hasMore picks between finishing the refresh
     * and closing load-more on the list.
     */
    private void loadFirstPage() {
        pageNumber = 1;
        progressBar.setVisibility(View.VISIBLE);
        ThemeLoader.load(pageNumber, true, new ThemeLoader.LoadListener() {
            @Override
            public void onLoaded(ArrayList<ResourceEntity> items, boolean hasMore) {
                progressBar.setVisibility(View.GONE);
                if (items != null && items.size() > 0) {
                    contentAdapter.setItems(items, true);
                    contentAdapter.notifyDataSetChanged();
                    if (hasMore) {
                        // The count just loaded is reported to the list, e.g. 20 for a page of 20
                        // themes.
                        mainList.refreshComplete(items.size());
                    } else {
                        mainList.setNoMore(true);
                        mainList.setLoadMoreEnabled(false);
                    }
                    // Any exception while reading the last item is swallowed, which leaves
                    // pageNumber unchanged.
                    try {
                        // Example: page 1 returns 20 items and item 19 has an extra, so pageNumber
                        // goes from 1 to 2.
                        if (null != items.get(items.size() - 1).getExtra()) {
                            pageNumber += 1;
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // An empty or null result still has to end the refresh or close load-more, or
                    // the list's refresh state is left open.
                    if (hasMore) {
                        mainList.refreshComplete(0);
                    } else {
                        mainList.setNoMore(true);
                        mainList.setLoadMoreEnabled(false);
                    }
                }
            }

            @Override
            public void onProgress(ArrayList<ResourceEntity> items) {
                loadedItems = items;
            }
        });
    }

    @Override
    protected void initViews() {
        MyApplication.getInstance().addActivity(this);

        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawer_layout);
        menuButton = findViewById(R.id.mian_left);
        titleText = findViewById(R.id.title);
        mainList = findViewById(R.id.main_rlv);

        appNameText = findViewById(R.id.drawer_left_appname);
        appSubNameText = findViewById(R.id.drawer_left_appsubname);
        rateUsText = findViewById(R.id.drawer_left_rate_us);
        rateUsClickArea = findViewById(R.id.drawer_left_rate_us_click);
        shareText = findViewById(R.id.drawer_left_share);
        shareClickArea = findViewById(R.id.drawer_left_share_click);
        settingText = findViewById(R.id.drawer_left_setting);
        settingClickArea = findViewById(R.id.drawer_left_setting_click);
        progressBar = findViewById(R.id.main_progress);

        Typeface typeface = FontProvider.getRegularTypeface();

        titleText.setTypeface(typeface);

        appNameText.setTypeface(typeface);
        appSubNameText.setTypeface(typeface);
        rateUsText.setTypeface(typeface);
        shareText.setTypeface(typeface);
        settingText.setTypeface(typeface);


        // Two columns; the span lookup below lets an item claim both.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mainList.setLayoutManager(layoutManager);
        mainList.setHasFixedSize(true);
        mainList.setItemAnimator(new DefaultItemAnimator());

        contentAdapter = new HomeAdapter(this, getWindowManager().getDefaultDisplay());
        recyclerAdapter = new LRecyclerViewAdapter(contentAdapter);

        // Items of type 1011 take the full row width
        recyclerAdapter.setSpanSizeLookup(new LRecyclerViewAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // Every fallback is one column, so a missing adapter or empty list never breaks
                // layout. The position is read straight from the adapter's own list.
                if (contentAdapter != null) {
                    ArrayList<ResourceEntity> items = contentAdapter.getItems();
                    if (items != null && items.size() > 0) {
                        // position is used as an index into the adapter's item list, e.g. position
                        // 0 is the first theme, and a type-1011 item there fills the row.
                        ResourceEntity item = items.get(position);
                        if (item.getType() == 1011) {
                            return 2;
                        } else {
                            return 1;
                        }
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            }
        });

        mainList.setAdapter(recyclerAdapter);

        // Load-more starts off, and the shown code only ever sets it to false.
        mainList.setLoadMoreEnabled(false);
        loadFirstPage();

        menuButton.setOnClickListener(this);
        rateUsClickArea.setOnClickListener(this);
        shareClickArea.setOnClickListener(this);
        settingClickArea.setOnClickListener(this);

        contactReceiver = new CallbackReceiver(this);
        // The receiver is registered only here; its onIntent ignores every intent, so the
        // broadcast sent from onCreate has no effect on this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(contactReceiver, new IntentFilter(Actions.dataUpdateAction));
    }


    @Override
    protected void onViewsReady() {
        super.onViewsReady();
    }

    @Override
    protected void onReady() {
        super.onReady();
    }

    @Override
    public void onIntent(Intent intent) {
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the screen started with request code 10021, notification-listener access
        // is queried again on Lollipop and later.
        if (requestCode == 10021) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PermissionUtil.isNotificationListenerEnabled();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drawer_left_rate_us_click:
                AppUtils.openStorePage(getApplicationContext(), getPackageName());
                drawerLayout.closeDrawers();
                break;
            case R.id.mian_left:
                // If the start drawer is already open, the end drawer is requested instead;
                // otherwise the start drawer opens.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.openDrawer(GravityCompat.END);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                break;
            case R.id.drawer_left_setting_click:
                Intent i = new Intent(this, SettingAc.class);
                startActivity(i);
                drawerLayout.closeDrawers();
                break;
            case R.id.drawer_left_share_click:
                // The share chooser is wrapped so any failure to start it is ignored and the
                // drawer still closes.
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Caller Screen");
                    String text = "Here is link for an app that includes wonderful Caller Screen:" + '\n'
                            + "https://play.google.com/store/apps/details?id=" + "com.brileto.colorphonecallscreen";
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(intent, "Choose"));
                } catch (Exception e) {

                }
                drawerLayout.closeDrawers();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored channel tip is applied only when it differs from "1.1", and the stored value
        // is passed on as it is.
        if (!"1.1".equals(PrefsStore.getChannelTip(getApplicationContext()))) {
            AppUtils.applyChannelTip(getApplicationContext(), PrefsStore.getChannelTip(getApplicationContext()));
        }
        // Without notification-listener access the dialog is shown and the method returns, so the
        // first-run default theme is not stored on this launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !PermissionUtil.isNotificationListenerEnabled()) {
            GrantDialog.GrantDialogBuilder builder = new GrantDialog.GrantDialogBuilder(this);
            builder.setCancelable(true);
            builder.setCallback(new ActionCallback() {
                @Override
                public void onConfirm() {
                    // Confirming schedules the guide and then opens the system
                    // notification-listener settings.
                    PermissionUtil.openGuideDelayed(HomeAc.this);
                    PermissionUtil.openNotificationSettings(HomeAc.this);
                }
            });
            builder.show();
            return;
        }
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The ftsetdefault flag makes the default-theme block run only once per app preferences.
        if (!prefs.getBoolean("ftsetdefault", false)) {
            ResourceEntity entity = new ResourceEntity();
            entity.setName("Golden Chain");
            entity.setIconId(R.drawable.thumb_golden);
            entity.setType(3);
            entity.setTimestamp(System.currentTimeMillis());
            // The path points to the raw resource named golden inside this app's own package.
            entity.setPath("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/" + "golden");
            // When the update finishes, dataUpdateAction is broadcast whatever the success value
            // is.
            ContactTasks.update(entity, new ResultCallback() {
                @Override
                public void onResult(boolean success, ResourceEntity result) {
                    LocalBroadcastManager.getInstance(HomeAc.this).sendBroadcast(new Intent(Actions.dataUpdateAction));
                }
            });
            // The flag is committed right after the update starts, not in the callback, so a
            // failed update is not retried.
            prefsEditor.putBoolean("ftsetdefault", true);
            prefsEditor.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null if initViews never ran.
        if (contactReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(contactReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back launches the home screen in a new task and consumes the key, so this activity
            // is left running instead of finishing.
            case KeyEvent.KEYCODE_BACK:
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (contentAdapter != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (PermissionUtil.isNotificationListenerEnabled()) {
                        ArrayList<ResourceEntity> items = contentAdapter.getItems();
                        if (items != null && items.size() > 0) {
                            ResourceEntity item = items.get(0);
                            // Only a type-1011 item at position 0 is removed, and only once
                            // notification-listener access is enabled.
                            if (item != null && item.getType() == 1011) {
                                contentAdapter.removeItem(0);
                                contentAdapter.notifyItemRemoved(0);
                                // The range is refreshed after the removal so the remaining
                                // positions rebind.
                                contentAdapter.notifyItemRangeChanged(0, items.size());
                                if (!defaultApplied) {
                                    defaultApplied = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any error during the removal is only printed, so resuming never fails because of it.
            e.printStackTrace();
        }
    }
}
