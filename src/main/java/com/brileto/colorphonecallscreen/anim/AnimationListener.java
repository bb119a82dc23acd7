package com.brileto.colorphonecallscreen.anim;

/**
 * Told when every animator of an AnimTask has ended.
 */
public interface AnimationListener {
    void onAnimationEnd();
}
