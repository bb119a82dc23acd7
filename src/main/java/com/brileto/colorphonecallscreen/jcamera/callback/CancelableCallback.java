/*
 * Callback contract that pairs a completion notice, onFinish, with a cancel request.
 */
package com.brileto.colorphonecallscreen.jcamera.callback;

public interface CancelableCallback {
    void onFinish();

    void cancel();
}
