/*
 * Single-method callback that a dialog runs when its confirm button is pressed.
 */
package com.brileto.colorphonecallscreen.util;

public interface ActionCallback {
    void onConfirm();
}
