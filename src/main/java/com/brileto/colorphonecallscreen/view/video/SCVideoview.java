/*
 * Wraps a single MediaPlayer that draws on this SurfaceView's surface. setVideoURI releases any
 * earlier player, creates a new one and prepares it asynchronously. The surface may appear before
 * or after that, so both setVideoURI and surfaceCreated attach the display, and surfaceDestroyed
 * detaches it. Listeners and settings take effect only after setVideoURI: with no player they are
 * dropped, except the prepared listener, which throws an IOException.
 */
package com.brileto.colorphonecallscreen.view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays one video from a Uri on its surface with a MediaPlayer. Playback begins when the caller
 * calls start, usually from the prepared listener.
 */
public class SCVideoview extends SurfaceView implements SurfaceHolder.Callback {
    private MediaPlayer player;
    private SurfaceHolder surface;

    public SCVideoview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoURI(Context context, Uri uri) throws IOException {
        // Releasing first means an earlier video never keeps playing beside the new one. Listeners
        // set on the old player are lost and must be set again.
        release();
        player = new MediaPlayer();
        player.setDataSource(context, uri);
        if (surface != null) {
            player.setDisplay(surface);
        }
        // Returns before the player is ready. Completion is reported through the prepared
        // listener.
        player.prepareAsync();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) throws IOException {
        if (player == null) {
            // Unlike the other setters, this one throws instead of ignoring the call, so a caller
            // waiting for preparation learns that nothing will prepare.
            throw new IOException("no video set");
        }
        player.setOnPreparedListener(listener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        if (player != null) {
            player.setOnErrorListener(listener);
        }
    }

    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    public void setLooping(boolean looping) {
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stopPlayback() {
        if (player != null) {
            // stop keeps the player allocated. Only release frees it, and after stop the player
            // must be prepared again before start.
            player.stop();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            // Nulled so that later calls become no-ops instead of reaching a released player.
            player = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that a player created later by setVideoURI can attach to a surface that already
        // exists.
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (player != null) {
            // Detaching keeps the player from drawing onto a surface that is gone. Playback state
            // is left as it is.
            player.setDisplay(null);
        }
    }
}
