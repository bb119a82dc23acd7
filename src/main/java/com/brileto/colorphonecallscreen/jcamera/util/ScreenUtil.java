package com.brileto.colorphonecallscreen.jcamera.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {
    /**
     * Width of the default display in pixels. It stays 0 if the window manager cannot be obtained,
     * because the metrics are never filled in.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metric = new DisplayMetrics();

        WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (winMgr != null) winMgr.getDefaultDisplay().getMetrics(metric);

        return metric.widthPixels;
    }
}
