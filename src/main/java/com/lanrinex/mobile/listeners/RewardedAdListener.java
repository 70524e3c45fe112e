package com.lanrinex.mobile.listeners;

import com.lanrinex.mobile.data.AdInfo;

import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

/**
 * The ad callbacks plus the reward the user earned.
 */
public interface RewardedAdListener extends AdListener {
    void onUserEarnedReward(AdInfo adInfo, Reward reward);
}
