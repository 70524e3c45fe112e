/*
 * Plays a full-screen promotional video ad, then offers a close control and, when the session has
 * one, an end card, reporting progress through RewardedAdEventDispatcher and NativeEventTracker.
 * onCreate reads the session from the launching intent, builds the UI, player, countdown, store
 * navigator, offline popup and connectivity tracker, then starts playback. Player callbacks and
 * the countdown's finish both lead to makeCloseAvailable, which turns the circle view into a close
 * button. Boolean latches make show_success, completed and closed each dispatch at most once,
 * whichever path reaches them first.
 */
package com.solmera.nativevideo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;

import com.bumptech.glide.Glide;

public class RewardedVideoActivity extends Activity
        implements RewardedAdPlayer.Listener, RewardedAdCountdown.Listener {
    private static final String EVENT_CLOSED = "closed";
    private static final String EVENT_COMPLETED = "completed";
    private static final String EVENT_DOWNLOAD_CLICKED = "download_clicked";
    private static final String EVENT_SHOW_SUCCESS = "show_success";
    private static final String EVENT_SHOW_FAILED = "show_failed";
    private static final String EVENT_ERROR = "error";

    private AdSessionData session;
    private RewardedAdUi ui;
    private RewardedAdPlayer player;
    private RewardedAdCountdown countdown;
    private RewardedAdEventDispatcher eventDispatcher;
    private RewardedAdStoreNavigator storeNavigator;
    private RewardedAdOfflinePopupPresenter offlinePopupPresenter;
    private InternetAvailabilityTracker internetTracker;

    /**
     * Except for the two resume flags, which onPause sets and onResume clears, every flag here is
     * only ever set to true.
     */
    private boolean userClosed = false;
    private boolean closeAvailableSent = false;
    private boolean awaitingSecondCloseTap = false;
    private boolean endCardShown = false;
    private boolean resumePlaybackOnForeground = false;
    private boolean resumeCountdownOnForeground = false;
    private boolean closedEventSent = false;
    private boolean terminalFailure = false;
    private boolean playbackRetryWithTextureAttempted = false;
    private boolean showSuccessSent = false;
    private boolean rewardedSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because requestWindowFeature must be called before any
        // content is added.
        RewardedVideoWindowConfigurator.configure(this);
        session = AdSessionData.fromIntent(getIntent());
        // Without a video asset the ad fails before any UI or player exists; terminalFailure stops
        // onDestroy from also sending closed.
        if (!session.hasVideoAsset()) {
            eventDispatcher = new RewardedAdEventDispatcher(session);
            terminalFailure = true;
            eventDispatcher.sendEvent(EVENT_SHOW_FAILED, "Missing video asset");
            eventDispatcher.sendEvent(EVENT_ERROR, "Missing video asset");
            finish();
            return;
        }
        eventDispatcher = new RewardedAdEventDispatcher(session);
        // Close and download taps route back into tryCloseFromUser and onDownloadClicked; the
        // end-card tap listener is supplied only when the session enables fullscreen taps.
        ui = RewardedAdUi.inflate(
                this,
                session.adLabelText,
                session.delaySeconds,
                v -> tryCloseFromUser(),
                v -> onDownloadClicked(),
                session.endCardFullscreenTapEnabled ? v -> onDownloadClicked() : null
        );
        setContentView(ui.root);

        player = new RewardedAdPlayer(ui.playerView(), this);
        countdown = new RewardedAdCountdown(session.delaySeconds, ui.circleView, this);
        storeNavigator = new RewardedAdStoreNavigator(this, session);
        offlinePopupPresenter = new RewardedAdOfflinePopupPresenter(this);
        internetTracker = new InternetAvailabilityTracker(this);
        // Stopped and nulled in onDestroy; onDownloadClicked treats a null tracker as online.
        internetTracker.start();

        ui.bindGameMetadata(this, session);
        startPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (internetTracker != null) {
            internetTracker.stop();
            internetTracker = null;
        }
        // Closed is sent on destroy only for a real finish without a playback failure; the latch
        // in sendClosedIfNeeded skips it if user_close already sent it.
        if (!terminalFailure && isFinishing()) {
            sendClosedIfNeeded("destroy");
        }
        stopCountdownIfNeeded();
        releasePlayerIfNeeded();
        clearGlideTargets();
    }

    private void startPlayback() {
        // A local copy of the video takes precedence over the remote URL.
        Uri videoUri = session.localVideoFile() != null
                ? Uri.fromFile(session.localVideoFile())
                : Uri.parse(session.videoUrl);
        if (videoUri == null) {
            eventDispatcher.sendEvent(EVENT_SHOW_FAILED, "Missing video asset");
            eventDispatcher.sendEvent(EVENT_ERROR, "Missing video asset");
            finish();
            return;
        }

        player.start(this, videoUri);
        countdown.start();
        // The debug flag calls the timeout handler at once, exercising the TextureView retry as if
        // no frame had arrived.
        if (session.debugForceTextureViewFallback) {
            CrossPromotionAdLog.w("[Trace][Android] Debug cheat enabled. Forcing TextureView fallback"
                    + " creativeId=" + session.creativeId);
            onPlaybackStartTimeout();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recorded before pausing, so onResume restarts only video that was actually playing.
        resumePlaybackOnForeground = player != null && player.isPlaying();
        if (player != null) {
            player.pause();
        }
        // The countdown counts as running only while neither the end card nor the close control is
        // showing.
        resumeCountdownOnForeground = !endCardShown && !closeAvailableSent;
        if (resumeCountdownOnForeground && countdown != null) {
            countdown.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!userClosed && !endCardShown && resumePlaybackOnForeground && player != null) {
            player.resume();
        }
        if (resumeCountdownOnForeground && !closeAvailableSent && !endCardShown && countdown != null && !countdown.isFinished()) {
            countdown.resume();
        }
        // Cleared so a later resume without a matching pause cannot reuse stale values.
        resumePlaybackOnForeground = false;
        resumeCountdownOnForeground = false;
    }

    /**
     * Not calling super is what keeps the system from finishing the activity.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is ignored while the ad is shown.
    }

    /**
     * Taps count only once the circle view is in close mode. With an end card available and not
     * yet shown, the first tap shows it and the second closes; e.g. tap one sets
     * awaitingSecondCloseTap, tap two sets userClosed and finishes. Without an end card, or with
     * one already shown, a single tap closes.
     */
    private void tryCloseFromUser() {
        if (!ui.circleView.isCloseMode() || userClosed) {
            return;
        }
        if (awaitingSecondCloseTap || endCardShown || !session.hasEndCardAsset()) {
            userClosed = true;
            stopCountdownIfNeeded();
            sendClosedIfNeeded("user_close");
            finish();
            return;
        }
        awaitingSecondCloseTap = true;
        stopCountdownIfNeeded();
        showEndCard();
    }

    /**
     * Idempotent; runOnUiThread runs the view change immediately on the main thread and posts it
     * otherwise.
     */
    private void showEndCard() {
        if (endCardShown || !session.hasEndCardAsset()) {
            return;
        }
        endCardShown = true;
        player.pause();
        runOnUiThread(() -> {
            ui.showEndCard(this, session);
            ui.bringStickyElementsToFront();
        });
    }

    /**
     * The click is tracked and dispatched before the connectivity check, so offline taps are still
     * reported; offline shows the popup instead of the store, and store launch failures are only
     * logged.
     */
    private void onDownloadClicked() {
        boolean internetAvailable = internetTracker == null || internetTracker.isInternetAvailable();
        CrossPromotionAdLog.d("downloadPanel clicked, internetAvailable=" + internetAvailable);
        NativeEventTracker.trackAdPromoClick(this, session.adFormat, session.creativeId, internetAvailable);
        eventDispatcher.sendEvent(EVENT_DOWNLOAD_CLICKED, null);
        if (!internetAvailable) {
            offlinePopupPresenter.show();
            return;
        }
        try {
            storeNavigator.openStore();
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            CrossPromotionAdLog.w("Failed to open store intent", e);
        }
    }

    /**
     * Reached from countdown finish, playback completion or the timeout fallback without an end
     * card. The reward is marked only for format "rewarded", compared case-insensitively.
     */
    private void makeCloseAvailable() {
        if (closeAvailableSent) {
            return;
        }
        closeAvailableSent = true;
        ui.circleView.setCloseMode(true);
        if (isRewardedAd()) {
            rewardedSuccess = true;
        }
        eventDispatcher.sendEvent(EVENT_COMPLETED, null);
    }

    /**
     * Each clear has its own try so a failure on the first still attempts the second.
     */
    private void clearGlideTargets() {
        try {
            Glide.with(this).clear(ui.endCardView);
        } catch (Exception ignored) {
        }
        try {
            Glide.with(this).clear(ui.gameIcon);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onRemainingSeconds(int remainingSeconds) {
        // Intentionally ignored.
    }

    @Override
    public void onPlaybackReady() {
        CrossPromotionAdLog.d("[Trace][Android] Playback reached STATE_READY creativeId=" + session.creativeId);
    }

    /**
     * show_success is tied to the first rendered frame, not to STATE_READY.
     */
    @Override
    public void onPlaybackStarted() {
        CrossPromotionAdLog.d("[Trace][Android] First video frame rendered creativeId=" + session.creativeId);
        sendShowSuccessIfNeeded(null);
        ui.showVideo();
    }

    /**
     * The first timeout reports stage 1 and swaps to a TextureView; if that retry cannot start, or
     * a second timeout arrives (stage 2), show_success is still sent with a detail and the ad
     * falls back to the end card or the close control.
     */
    @Override
    public void onPlaybackStartTimeout() {
        trackBlackScreen(playbackRetryWithTextureAttempted ? 2 : 1);
        if (!playbackRetryWithTextureAttempted) {
            playbackRetryWithTextureAttempted = true;
            CrossPromotionAdLog.w("[Trace][Android] First frame timeout. Retrying with TextureView"
                    + " creativeId=" + session.creativeId);
            if (player.retryWithPlayerView(this, ui.switchPlayerViewToTexture(this))) {
                ui.showVideo();
                return;
            }
        }
        CrossPromotionAdLog.w("[Trace][Android] First frame timeout after TextureView retry."
                + " Switching to end card creativeId=" + session.creativeId);
        sendShowSuccessIfNeeded("first_frame_timeout_end_card_fallback");
        if (session.hasEndCardAsset()) {
            showEndCard();
        } else {
            makeCloseAvailable();
        }
    }

    /**
     * Completion stops the countdown and enables close before the end card, which is a no-op when
     * the session has none.
     */
    @Override
    public void onPlaybackCompleted() {
        CrossPromotionAdLog.d("Video playback completed");
        stopCountdownIfNeeded();
        makeCloseAvailable();
        showEndCard();
    }

    /**
     * Errors are terminal: show_failed and error are sent, and terminalFailure suppresses closed
     * in onDestroy.
     */
    @Override
    public void onPlaybackError(String message) {
        stopCountdownIfNeeded();
        terminalFailure = true;
        eventDispatcher.sendEvent(EVENT_SHOW_FAILED, message);
        eventDispatcher.sendEvent(EVENT_ERROR, message);
        finish();
    }

    /**
     * A finished countdown enables close even if the video is still playing.
     */
    @Override
    public void onFinished() {
        makeCloseAvailable();
    }

    private void stopCountdownIfNeeded() {
        if (countdown != null) {
            countdown.stop();
        }
    }

    private void releasePlayerIfNeeded() {
        if (player != null) {
            player.release();
        }
    }

    private void sendClosedIfNeeded(String reason) {
        if (closedEventSent || eventDispatcher == null) {
            return;
        }
        closedEventSent = true;
        CrossPromotionAdLog.d("[Trace][Android] dispatch closed reason=" + reason);
        NativeEventTracker.trackAdPromoEnd(this, session.adFormat, session.creativeId, rewardedSuccessForTracking());
        eventDispatcher.sendEvent(EVENT_CLOSED, null);
    }

    private void sendShowSuccessIfNeeded(String detail) {
        if (showSuccessSent || eventDispatcher == null) {
            return;
        }
        showSuccessSent = true;
        NativeEventTracker.trackAdPromoStart(this, session.adFormat, session.creativeId);
        eventDispatcher.sendEvent(EVENT_SHOW_SUCCESS, detail);
    }

    private void trackBlackScreen(int stage) {
        NativeEventTracker.trackBlackScreen(this, session.adFormat, session.creativeId, stage);
    }

    private boolean isRewardedAd() {
        return "rewarded".equalsIgnoreCase(session.adFormat);
    }

    /**
     * Non-rewarded formats report null rather than false; rewarded ones report whether
     * makeCloseAvailable has run.
     */
    private Boolean rewardedSuccessForTracking() {
        return isRewardedAd() ? rewardedSuccess : null;
    }
}
