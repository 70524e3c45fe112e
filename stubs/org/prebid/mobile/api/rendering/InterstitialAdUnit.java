// Stand-in for the ad SDK's interstitial ad unit (outside code); the work is in FullscreenAdUnit. The
// event handler hears each auction's outcome.
package org.prebid.mobile.api.rendering;

import android.content.Context;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener;
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener;

public class InterstitialAdUnit extends FullscreenAdUnit {
    private InterstitialAdUnitListener listener;

    /**
     * The SDK's constructor takes an InterstitialEventHandler as its third argument; this stub
     * takes an auction listener instead.
     */
    public InterstitialAdUnit(Context context, String configId, BidRequesterListener eventHandler) {
        super(context, configId, eventHandler);
    }

    public void setInterstitialAdUnitListener(InterstitialAdUnitListener listener) { this.listener = listener; }

    @Override
    public void destroy() {
        super.destroy();
        listener = null;
    }

    @Override void notifyLoaded() { if (listener != null) listener.onAdLoaded(this); }

    @Override void notifyFailed(AdException e) { if (listener != null) listener.onAdFailed(this, e); }

    @Override void notifyDisplayed() { if (listener != null) listener.onAdDisplayed(this); }

    @Override void notifyDisplayFailed(AdException e) { if (listener != null) listener.onAdDisplayFailed(this, e); }

    @Override void notifyClicked() { if (listener != null) listener.onAdClicked(this); }

    @Override void notifyClosed() { if (listener != null) listener.onAdClosed(this); }
}
