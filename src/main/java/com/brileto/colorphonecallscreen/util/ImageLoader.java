/*
 * Loads images into ImageViews with Glide, using one shared RequestOptions that shows the
 * image_loading drawable while loading and on error. On API 17 and above, the two activity methods
 * skip the load once the activity is destroyed. On older APIs they wrap the call in a try block
 * that logs failures. loadImageWithContext only checks the context for null.
 */
package com.brileto.colorphonecallscreen.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.brileto.colorphonecallscreen.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {
    private static RequestOptions options = new RequestOptions().placeholder(R.drawable.image_loading).error(R.drawable.image_loading);

    public static void loadImage(Activity activity, Object obj, ImageView imageView) {
        // Activity.isDestroyed exists only from API 17, so older versions rely on the catch
        // instead of a check.
        if (Build.VERSION.SDK_INT < 17) {
            try {
                RequestManager requestManager = Glide.with(activity);
                requestManager.setDefaultRequestOptions(options);
                requestManager.load(obj).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!(activity == null || activity.isDestroyed())) {
            RequestManager requestManager = Glide.with(activity);
            requestManager.setDefaultRequestOptions(options);
            requestManager.load(obj).into(imageView);
        }
    }

    public static void loadUrlImage(Activity activity, String url, ImageView imageView) {
        if (Build.VERSION.SDK_INT < 17) {
            try {
                RequestManager requestManager = Glide.with(activity);
                // The url variant adds centerCrop to the shared options, so the picture fills the
                // view and its edges are trimmed.
                requestManager.setDefaultRequestOptions(options.centerCrop());
                requestManager.load(url).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!(activity == null || activity.isDestroyed())) {
            RequestManager requestManager = Glide.with(activity);
            requestManager.setDefaultRequestOptions(options.centerCrop());
            requestManager.load(url).into(imageView);
        }
    }

    /**
     * Taking a Context lets callers load images outside an activity; Glide ties the request to
     * whatever lifecycle it finds for that context.
     */
    public static void loadImageWithContext(Context context, Object obj, ImageView imageView) {
        if (context != null) {
            try {
                RequestManager requestManager = Glide.with(context);
                requestManager.setDefaultRequestOptions(options);
                requestManager.load(obj).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
