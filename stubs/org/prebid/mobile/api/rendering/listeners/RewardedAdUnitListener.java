// Stand-in for the ad SDK's rewarded listener (outside code).
package org.prebid.mobile.api.rendering.listeners;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.RewardedAdUnit;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

/**
 * Beyond the interstitial's callbacks, adds onUserEarnedReward with a Reward.
 */
public interface RewardedAdUnitListener {
    void onAdLoaded(RewardedAdUnit adUnit);

    void onAdDisplayed(RewardedAdUnit adUnit);

    void onAdDisplayFailed(RewardedAdUnit adUnit, AdException e);

    void onAdFailed(RewardedAdUnit adUnit, AdException e);

    void onAdClicked(RewardedAdUnit adUnit);

    void onAdClosed(RewardedAdUnit adUnit);

    void onUserEarnedReward(RewardedAdUnit adUnit, Reward reward);
}
