/*
 * Empty marker interface with no methods; implementing it adds no behaviour.
 */
package com.brileto.colorphonecallscreen.jcamera.callback;

public interface CallbackMarker {

}
