/*
 * Plays an array of drawable resources as frames on an ImageView's background. Each frame is
 * posted through the view after frameDelay milliseconds, and each one posts the next. At the last
 * frame it either restarts from frame 0 or reports finished. pause and stop set one flag that the
 * next posted frame checks, which ends the chain.
 */
package com.brileto.colorphonecallscreen.util;

import android.widget.ImageView;

public class FrameAnimator {
    private int frameDelay;
    private FrameListener listener;
    private ImageView imageView;
    private int lastFrame;
    private boolean loop;
    private int[] frames;
    private boolean stopped;
    private int state;
    private int pausedFrame;

    public FrameAnimator(ImageView imageView, int[] frames, int frameDelay, boolean loop) {
        this.imageView = imageView;
        this.frames = frames;
        this.frameDelay = frameDelay;
        // For three frames lastFrame is 2, so frames 0, 1 and 2 are shown before a loop wraps back
        // to 0.
        this.lastFrame = frames.length - 1;
        this.loop = loop;
        // The first frame appears only after one delay, not at once.
        showFrame(0);
    }

    private void showFrame(final int frame) {
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    if (frame == 0 && listener != null) {
                        listener.onFirstFrame();
                    }
                    imageView.setBackgroundResource(frames[frame]);
                    if (frame != lastFrame) {
                        showFrame(frame + 1);
                    } else if (loop) {
                        if (listener != null) {
                            listener.onRepeat();
                        }
                        showFrame(0);
                    } else {
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }
                } else if (stopped) {
                    // The frame that was due is recorded instead of shown, and no further post is
                    // made.
                    state = 4;
                    pausedFrame = frame;
                }
            }
        }, frameDelay);
    }



    public void pause() {
        stopped = true;
    }

    public void stop() {
        pause();
    }

    public interface FrameListener {
        void onFinished();

        void onRepeat();

        void onFirstFrame();
    }
}
