// Stand-in of the ad network's SDK: what a full-screen ad reports.
package tech.jalvalor.core_sdk.listener;

import tech.jalvalor.core_sdk.AdsError;

public interface CrackleAdListener {

    void onAdLoaded(double revenue);

    void onAdFailedToLoad(AdsError error);

    void onAdFailedToShow(AdsError error);

    void onAdDismissed();

    void onAdDisplayed();

    void onAdClicked();
}
