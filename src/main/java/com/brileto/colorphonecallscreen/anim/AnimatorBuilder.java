package com.brileto.colorphonecallscreen.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.List;

/**
 * Collects property animators for one view of an AnimTask. with() moves on to another view of the
 * same task, and build() returns the task.
 */
public class AnimatorBuilder {
    private final AnimTask task;
    private final View view;

    AnimatorBuilder(AnimTask task, View view) {
        this.task = task;
        this.view = view;
    }

    // Drops the animators given for this view so far.
    public AnimatorBuilder reset() {
        List<Animator> animators = task.animators;
        for (int i = animators.size() - 1; i >= 0; i--) {
            if (((ObjectAnimator) animators.get(i)).getTarget() == view) {
                animators.remove(i);
            }
        }
        return this;
    }

    public AnimatorBuilder rotation(float... values) {
        return property("rotation", values);
    }

    // Translations are given in dp, like the layouts, and run in the view's pixels.
    public AnimatorBuilder translationX(float... values) {
        return property("translationX", toPixels(values));
    }

    public AnimatorBuilder translationY(float... values) {
        return property("translationY", toPixels(values));
    }

    private float[] toPixels(float... values) {
        float density = view.getResources().getDisplayMetrics().density;
        float[] pixels = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            pixels[i] = values[i] * density;
        }
        return pixels;
    }

    private AnimatorBuilder property(String name, float... values) {
        task.animators.add(ObjectAnimator.ofFloat(view, name, values));
        return this;
    }

    public AnimatorBuilder with(View other) {
        return new AnimatorBuilder(task, other);
    }

    public AnimTask build() {
        return task;
    }
}
