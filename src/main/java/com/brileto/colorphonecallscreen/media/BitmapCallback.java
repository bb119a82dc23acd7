/*
 * Defines one callback method that receives a Bitmap once it is ready.
 */
package com.brileto.colorphonecallscreen.media;

import android.graphics.Bitmap;

public interface BitmapCallback {

  void onBitmapReady(Bitmap bitmap);
}
