// Stand-in of the mediation SDK: how a rewarded ad unit reports to the host.
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface RewardedVideoAdListener extends InterstitialAdListener {

    void onAdRewarded();
}
