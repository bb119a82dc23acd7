/*
 * Keeps one shared Camera and blinks its torch from a background thread. startBlinking sets
 * running and starts a loop. Each cycle of the loop calls startPreview to turn the torch on, waits
 * 300 ms, calls turnOffFlash, then waits 300 ms again. destroy calls releaseCamera, which clears
 * running and releases the camera, and then drops the singleton. The camera and running fields are
 * shared by the caller's thread and the blink thread, so startPreview and releaseCamera hold the
 * instance lock. The expected call order is getInstance, then startBlinking, then destroy.
 */
package com.brileto.colorphonecallscreen.media;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brileto.colorphonecallscreen.util.Logger;

public class CameraPreview {

  /**
   * Null when Camera.open failed in the constructor or after releaseCamera; startPreview opens it
   * again only while running is set.
   */
  private Camera camera;
  private static CameraPreview instance;
  /**
   * Volatile so the blink thread sees a clear made by releaseCamera on another thread.
   */
  private volatile boolean running = false;
  private Runnable loopRunnable;

  /**
   * A failed open is printed and leaves camera null, so the first startPreview call retries the
   * open.
   */
  private CameraPreview() {
    try {
      camera = Camera.open();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Not synchronized. If camera is null, the resulting exception is caught and printed, and the
   * blink loop carries on.
   */
  private void turnOffFlash() {
    try {
      Camera.Parameters p = camera.getParameters();
      p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
      camera.setParameters(p);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Creates the instance, and so opens the camera, on the first call and on the first call after
   * destroy.
   */
  public static CameraPreview getInstance() {
    if (instance == null) {
      instance = new CameraPreview();
    }
    return instance;
  }


  /**
   * Sets the torch on. Any failure clears running, which ends the startBlinking loop after its
   * current cycle. Once releaseCamera has run it does nothing, so a released camera is not opened
   * again.
   */
  private synchronized void startPreview(SurfaceView view) {
    if (!running) {
      return;
    }

    try {
      if (camera == null) {
        camera = Camera.open();
      }

      camera.startPreview();

      Camera.Parameters p = camera.getParameters();

      final SurfaceHolder surfaceHolder = view.getHolder();

      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

      // A new callback is registered on every call, so once per blink cycle. Each callback removes
      // itself when the surface is destroyed.
      surfaceHolder.addCallback(new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

          try {
            camera.setPreviewDisplay(surfaceHolder);
          } catch (Exception e) {
            // The camera is released and nulled here, so the startPreview call below throws; that
            // exception is caught and printed.
            camera.release();
            camera = null;
          }

          try {
            camera.startPreview();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
          try {
            holder.removeCallback(this);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      });

      // The torch is set after the preview has started and the holder is wired up.
      p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

      camera.setParameters(p);
    } catch (Exception e) {
      e.printStackTrace();
      if (Logger.debug) {
        Logger.logError("wbb", "Exception: " + e.getMessage());
      }
      running = false;
    }
  }

  /**
   * running is cleared first so the blink thread stops looping and opens no camera again. camera
   * is set to null once released.
   */
  private synchronized void releaseCamera() {
    running = false;
    loopRunnable = null;

    try {

      if (camera != null) {
        camera.stopPreview();
        if (camera != null) {
          camera.release();
        }
        camera = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Clearing instance after the release means the next getInstance opens a fresh camera.
   */
  public static void destroy() {

    if (instance != null) {
      instance.releaseCamera();
      instance = null;
    }
  }

  // Blinks the torch on and off every 300 ms until the camera is released
  public void startBlinking(final SurfaceView view) {
    // Set before the thread starts so that the loop's first check passes.
    running = true;
    loopRunnable = new Runnable() {
      @Override
      public void run() {

        // One cycle lasts about 600 ms: 300 ms on and 300 ms off. running is checked only at the
        // start of a cycle, so a release mid-cycle lets the current cycle finish, with
        // startPreview returning at once.
        while (running) {
          startPreview(view);
          try {
            Thread.sleep(300);
          } catch (InterruptedException e) {
            // Interruption only cuts the sleep short; the loop ends only when running is cleared.
            e.printStackTrace();
          }

          turnOffFlash();

          try {
            Thread.sleep(300);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    };

    new Thread(loopRunnable).start();
  }
}
