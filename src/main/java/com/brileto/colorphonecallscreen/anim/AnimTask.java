/*
 * Gathers property animators, which AnimatorBuilder appends to the shared animators list, and
 * starts them together as one AnimatorSet. Duration, repeat count and listener are set by chained
 * calls before start, which applies them to every animator at once. An AnimatorSet reports its end
 * only when all of its animators have ended, so with an infinite repeat the listener is not told
 * unless the set is stopped.
 */
package com.brileto.colorphonecallscreen.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the animators of one or more views together, with one duration, repeat count and
 * listener.
 */
public class AnimTask {
    /**
     * Package-private so that AnimatorBuilder can append to it. start casts each entry to
     * ValueAnimator, so only ValueAnimator subclasses such as ObjectAnimator belong here.
     */
    final List<Animator> animators = new ArrayList<>();
    private long duration = 300;
    private int repeat;
    private AnimationListener listener;

    public static AnimatorBuilder animate(View view) {
        return new AnimatorBuilder(new AnimTask(), view);
    }

    public AnimTask setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    // -1, like Animation.INFINITE, repeats for ever.
    public AnimTask setRepeat(int repeat) {
        this.repeat = repeat;
        return this;
    }

    public AnimTask setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        // Any value below zero becomes INFINITE. Zero, the default, plays each animator once.
        for (Animator animator : animators) {
            ((ValueAnimator) animator).setRepeatCount(repeat < 0 ? ValueAnimator.INFINITE : repeat);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        // Set on the AnimatorSet after playTogether, this duration overrides each child's own
        // duration.
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        set.start();
    }
}
