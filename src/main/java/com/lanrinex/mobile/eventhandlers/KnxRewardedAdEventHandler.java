package com.lanrinex.mobile.eventhandlers;

/**
 * Hears the auction of a RewardedAdUnit and reports it once to the AdRequestListener, as the
 * interstitial handler does.
 */
public class KnxRewardedAdEventHandler extends KnxInterstitialEventHandler {

    public KnxRewardedAdEventHandler(String adUnitId) {
        super(adUnitId);
    }
}
