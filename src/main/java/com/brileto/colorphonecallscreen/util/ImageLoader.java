package com.brileto.colorphonecallscreen.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.brileto.colorphonecallscreen.R;

public class ImageLoader {
    /**
     * One options object is built once and shared by every load below.
     */
    private static c.a.a.r.e options = new c.a.a.r.e().T(R.drawable.image_loading).j(R.drawable.image_loading);

    public static void loadImage(Activity activity, Object obj, ImageView imageView) {
        // Activity.isDestroyed needs API 17. Older versions skip that check and rely on the try
        // block instead.
        if (Build.VERSION.SDK_INT < 17) {
            try {
                c.a.a.j requestManager = c.a.a.c_2.t(activity);
                requestManager.v(options);
                requestManager.r(obj).k(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!(activity == null || activity.isDestroyed())) {
            c.a.a.j requestManager = c.a.a.c_2.t(activity);
            requestManager.v(options);
            requestManager.r(obj).k(imageView);
        }
    }

    public static void loadUrlImage(Activity activity, String str, ImageView imageView) {
        if (Build.VERSION.SDK_INT < 17) {
            try {
                c.a.a.j requestManager = c.a.a.c_2.t(activity);
                requestManager.v(options.c());
                requestManager.s(str).k(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!(activity == null || activity.isDestroyed())) {
            c.a.a.j requestManager = c.a.a.c_2.t(activity);
            requestManager.v(options.c());
            requestManager.s(str).k(imageView);
        }
    }

    /**
     * The Context variant has no lifecycle check. Only a null context is skipped, and errors are
     * logged.
     */
    public static void loadImageWithContext(Context context, Object obj, ImageView imageView) {
        if (context != null) {
            try {
                c.a.a.j requestManager = c.a.a.c_2.u(context);
                requestManager.v(options);
                requestManager.r(obj).k(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
