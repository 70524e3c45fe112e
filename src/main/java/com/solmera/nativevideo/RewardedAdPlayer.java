/*
 * Plays a local or remote video through an ExoPlayer bound to a PlayerView and reports ready,
 * first frame, completion and errors to the listener. On the first ready state, a 500 ms watchdog
 * starts, and it calls onPlaybackStartTimeout if no frame has rendered by then. The caller may
 * then use retryWithPlayerView once to replay the same source on a different view. Every attempt
 * releases the previous player and resets the ready and first-frame flags, so each attempt reports
 * ready and started at most once. start must come before any retry, because it records the source.
 */
package com.solmera.nativevideo;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

final class RewardedAdPlayer {
    interface Listener {
        void onPlaybackReady();
        void onPlaybackStarted();
        void onPlaybackCompleted();
        void onPlaybackError(String message);

        void onPlaybackStartTimeout();
    }

    private static final long FIRST_FRAME_TIMEOUT_MS = 500L;

    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private Uri currentSource;
    private Runnable firstFrameTimeout;
    private boolean readyDispatched = false;
    private boolean firstFrameRendered = false;
    /**
     * Set to true by retryWithPlayerView, and blocks any further retry until start is called
     * again. It only switches the render-mode label in the log.
     */
    private boolean usingTextureView = false;

    RewardedAdPlayer(PlayerView playerView, Listener listener) {
        this.playerView = playerView;
        this.listener = listener;
    }

    void start(Activity activity, Uri videoUri) {
        currentSource = videoUri;
        usingTextureView = false;
        startInternal(activity, videoUri);
    }

    boolean retryWithPlayerView(Activity activity, PlayerView newPlayerView) {
        // A retry needs a recorded source and a different, non-null view, and is allowed only once
        // per start.
        if (currentSource == null || newPlayerView == null || newPlayerView == playerView || usingTextureView) {
            return false;
        }
        // The old view lets go of the player before the new view takes its place.
        release();
        playerView = newPlayerView;
        usingTextureView = true;
        startInternal(activity, currentSource);
        return true;
    }

    private void startInternal(Activity activity, Uri videoUri) {
        // Releasing first means a restart never leaves an old player attached or an old watchdog
        // pending.
        release();
        readyDispatched = false;
        firstFrameRendered = false;

        try {
            CrossPromotionAdLog.d("[Trace][Android] RewardedAdPlayer.start source=" + videoUri + " renderMode=" + (usingTextureView ? "texture_view" : "surface_view"));
            player = new SimpleExoPlayer.Builder(activity).build();
            playerView.setPlayer(player);

            MediaItem mediaItem = MediaItem.fromUri(videoUri);
            player.setMediaItem(mediaItem);
            player.prepare();
            player.setPlayWhenReady(true);

            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_READY && !readyDispatched) {
                        readyDispatched = true;
                        scheduleFirstFrameTimeout();
                        listener.onPlaybackReady();
                    } else if (state == Player.STATE_ENDED) {
                        cancelFirstFrameTimeout();
                        listener.onPlaybackCompleted();
                    }
                }

                @Override
                public void onRenderedFirstFrame() {
                    if (firstFrameRendered) {
                        return;
                    }
                    firstFrameRendered = true;
                    cancelFirstFrameTimeout();
                    listener.onPlaybackStarted();
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    cancelFirstFrameTimeout();
                    // Errors without a message are reported as "Playback error".
                    String message = error != null && error.getMessage() != null ? error.getMessage() : "Playback error";
                    listener.onPlaybackError(message);
                }
            });
        } catch (Exception e) {
            cancelFirstFrameTimeout();
            listener.onPlaybackError(e.getMessage());
        }
    }

    void pause() {
        if (player == null) {
            return;
        }
        try {
            player.pause();
        } catch (IllegalStateException ignored) {
        }
    }

    void resume() {
        if (player == null) {
            return;
        }
        try {
            player.setPlayWhenReady(true);
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Reports the play-when-ready intent rather than actual playback, so it is already true while
     * buffering before the first frame.
     */
    boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    /**
     * Can be called repeatedly. It also detaches the view, so the view never holds a released
     * player.
     */
    void release() {
        cancelFirstFrameTimeout();
        if (player != null) {
            player.release();
            player = null;
        }
        if (playerView != null) {
            playerView.setPlayer(null);
        }
    }

    private void scheduleFirstFrameTimeout() {
        cancelFirstFrameTimeout();
        firstFrameTimeout = () -> {
            // The player check keeps a timeout that has already been queued from firing after
            // release.
            if (player != null && !firstFrameRendered) {
                listener.onPlaybackStartTimeout();
            }
        };
        mainHandler.postDelayed(firstFrameTimeout, FIRST_FRAME_TIMEOUT_MS);
    }

    private void cancelFirstFrameTimeout() {
        if (firstFrameTimeout != null) {
            mainHandler.removeCallbacks(firstFrameTimeout);
            firstFrameTimeout = null;
        }
    }
}
