/*
 * Callbacks a host receives over an ad's life, each given an AdInfo, plus the AdException on load
 * or display failure.
 */
package com.lanrinex.mobile.listeners;

import com.lanrinex.mobile.data.AdInfo;

import org.prebid.mobile.api.exceptions.AdException;

public interface AdListener {
    void onAdLoaded(AdInfo adInfo);

    void onAdFailed(AdInfo adInfo, AdException adException);

    void onAdDisplayed(AdInfo adInfo);

    void onAdDisplayFailed(AdInfo adInfo, AdException adException);

    void onAdClicked(AdInfo adInfo);

    void onAdClosed(AdInfo adInfo);
}
