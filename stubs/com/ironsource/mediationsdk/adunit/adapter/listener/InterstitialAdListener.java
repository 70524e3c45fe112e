// Stand-in of the mediation SDK: how an interstitial ad unit reports to the host.
package com.ironsource.mediationsdk.adunit.adapter.listener;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

public interface InterstitialAdListener {

    void onAdLoadSuccess();

    void onAdLoadFailed(AdapterErrorType errorType, int errorCode, String errorMessage);

    void onAdOpened();

    void onAdShowSuccess();

    void onAdStarted();

    void onAdVisible();

    void onAdClicked();

    void onAdClosed();

    void onAdEnded();

    void onAdShowFailed(int errorCode, String errorMessage);
}
