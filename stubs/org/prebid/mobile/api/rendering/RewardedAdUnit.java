// Stand-in for the ad SDK's rewarded ad unit (outside code); the work is in FullscreenAdUnit. Closing
// a displayed ad earns REWARD, told just before the close.
package org.prebid.mobile.api.rendering;

import android.content.Context;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

public class RewardedAdUnit extends FullscreenAdUnit {
    public static final Reward REWARD = new Reward("reward", 1);
    private RewardedAdUnitListener listener;

    /**
     * The SDK's constructor takes a RewardedEventHandler as its third argument; this stub takes an
     * auction listener instead.
     */
    public RewardedAdUnit(Context context, String configId, BidRequesterListener eventHandler) {
        super(context, configId, eventHandler);
    }

    public void setRewardedAdUnitListener(RewardedAdUnitListener listener) { this.listener = listener; }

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

    @Override
    void notifyClosed() {
        if (listener == null) return;
        listener.onUserEarnedReward(this, REWARD);
        listener.onAdClosed(this);
    }
}
