/*
 * Single-method callback that is invoked once some piece of work has finished.
 */
package com.brileto.colorphonecallscreen.jcamera.callback;

public interface FinishCallback {
    void onFinish();
}
