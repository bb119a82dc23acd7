/*
 * Builds the Roboto regular and medium typefaces from the app's assets; nothing is cached here, so
 * each call creates a new Typeface.
 */
package com.brileto.colorphonecallscreen.util;

import android.graphics.Typeface;

import com.brileto.colorphonecallscreen.MyApplication;

public class FontProvider {
    public static Typeface getRegularTypeface() {
        return Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "Roboto-Regular.ttf");
    }

    public static Typeface getMediumTypeface() {
        return Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "Roboto-Medium.ttf");
    }
}
