/*
 * Base for the app's screens that fixes the order of setup in onCreate. It applies the stored
 * language, has the subclass build its views in initViews, and sets the window to right-to-left
 * when AppUtils reports RTL. It then calls onViewsReady and onReady, in that order. Subclasses
 * override those two hooks, which do nothing here.
 */
package com.brileto.colorphonecallscreen.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.brileto.colorphonecallscreen.util.AppUtils;
import com.brileto.colorphonecallscreen.util.PrefsStore;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate after initViews, so subclasses can read it from onViewsReady and onReady,
     * but not from initViews.
     */
    protected boolean isRtl;

    protected abstract void initViews();

    protected void onViewsReady() {
    }

    protected void onReady() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initViews, so the language is applied before any subclass inflates its
        // layout.
        applyLanguage(PrefsStore.getLanguage(getApplicationContext()));
        initViews();
        isRtl = AppUtils.isRtl(this);
        if (isRtl && Build.VERSION.SDK_INT >= 17) {
            // setLayoutDirection exists from API 17 on.
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        onViewsReady();
        onReady();
    }

    protected void applyLanguage(String language) {
        AppUtils.applyLocale(this, language);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
