/*
 * Listener for recorder events: duration and position values, start, pause, zoom level and stop.
 */
package com.brileto.colorphonecallscreen.jcamera.callback;

public interface RecorderListener {
    void setDuration(long duration);
    void setPosition(long duration);
    void start();
    void pause();
    void setZoom(float zoom);
    void stop();
}
