/*
 * Video player contract: attach it to a SurfaceView and its holder, set an event listener, mute
 * it, and play, pause or release it.
 */
package io.tormera.sdk;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public interface VideoPlayer {

    void attachSurface(SurfaceView surfaceView, SurfaceHolder surfaceHolder);

    void setPlayerListener(PlayerEventListener playerEventListener);

    void setMuted(boolean isMuted);

    void play();

    void pause();

    void release();
}
