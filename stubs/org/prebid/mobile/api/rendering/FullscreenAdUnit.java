// Stand-in for the ad SDK's fullscreen ad unit (outside code), shared by the interstitial and the
// rewarded unit. loadAd() runs the auction (BidLoader's rule) and tells only the event handler;
// fetchAd() loads when the answer has a winning bid with markup; show() puts a plain solid placeholder
// over the ad unit's activity (fails when not loaded or the activity is gone): a tap on it is a
// click, its small square closes it. Callbacks come on the main thread.
package org.prebid.mobile.api.rendering;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener;
import org.prebid.mobile.rendering.bidding.loader.BidLoader;

/**
 * Both this class and BidLoader post to the main looper in call order, so a fetchAd called
 * straight after loadAd runs after the auction's answer is stored. The loaded flag is cleared by
 * loadAd and by each successful show, and a destroy drops any posted fetch or show.
 */
abstract class FullscreenAdUnit {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final AdUnitConfiguration config = new AdUnitConfiguration();
    private final BidRequesterListener eventHandler;
    private BidLoader bidLoader;
    private BidResponse bidResponse;
    private boolean loaded;
    private boolean soundButtonVisible;
    private View overlay;

    FullscreenAdUnit(Context context, String configId, BidRequesterListener eventHandler) {
        this.context = context;
        this.eventHandler = eventHandler;
        config.setConfigId(configId);
    }

    /** Kept only: the placeholder plays no sound. */
    public void setIsSoundButtonVisible(boolean visible) { soundButtonVisible = visible; }

    public void setImpOrtbConfig(String json) { config.setImpOrtbConfig(json); }

    public void loadAd() {
        loaded = false;
        if (bidLoader != null) bidLoader.destroy();
        bidLoader = new BidLoader(config, new BidRequesterListener() {
            @Override
            public void onFetchCompleted(BidResponse response) {
                bidResponse = response;
                if (eventHandler != null) eventHandler.onFetchCompleted(response);
            }

            @Override
            public void onError(AdException error) {
                bidResponse = null;
                if (eventHandler != null) eventHandler.onError(error);
            }
        });
        bidLoader.load();
    }

    public void fetchAd() {
        handler.post(() -> {
            Bid bid = bidResponse == null ? null : bidResponse.getWinningBid();
            if (bid == null || TextUtils.isEmpty(bid.getAdm())) {
                notifyFailed(new AdException("Load failed", "No winning bid to load"));
                return;
            }
            loaded = true;
            notifyLoaded();
        });
    }

    public boolean isLoaded() { return loaded; }

    public void show() {
        handler.post(() -> {
            Activity activity = context instanceof Activity ? (Activity) context : null;
            if (!loaded || activity == null || activity.isFinishing() || activity.isDestroyed()) {
                notifyDisplayFailed(new AdException("Display failed", loaded ? "No activity to show in" : "No ad loaded"));
                return;
            }
            // Cleared before the overlay is built, so a second show() without a new fetchAd fails
            // with "No ad loaded".
            loaded = false;
            FrameLayout frame = new FrameLayout(activity);
            frame.setBackgroundColor(Color.rgb(0x3f, 0x51, 0xb5));
            frame.setOnClickListener(v -> notifyClicked());
            View close = new View(activity);
            close.setBackgroundColor(Color.WHITE);
            close.setOnClickListener(v -> {
                removeOverlay();
                notifyClosed();
            });
            int side = Math.round(32 * activity.getResources().getDisplayMetrics().density);
            frame.addView(close, new FrameLayout.LayoutParams(side, side, Gravity.TOP | Gravity.END));
            activity.addContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            overlay = frame;
            notifyDisplayed();
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (bidLoader != null) bidLoader.destroy();
        removeOverlay();
    }

    public BidResponse getBidResponse() { return bidResponse; }

    private void removeOverlay() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }

    abstract void notifyLoaded();

    abstract void notifyFailed(AdException e);

    abstract void notifyDisplayed();

    abstract void notifyDisplayFailed(AdException e);

    abstract void notifyClicked();

    abstract void notifyClosed();
}
