package com.brileto.colorphonecallscreen.jcamera;

/**
 * Whether the in-app recorder holds the camera. This build has no recorder, so it never does.
 */
public class CameraState {
    public static boolean isCameraBusy() {
        return false;
    }
}
