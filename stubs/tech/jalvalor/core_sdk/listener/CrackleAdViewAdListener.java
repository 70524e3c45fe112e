// Stand-in of the ad network's SDK: what a banner view reports.
package tech.jalvalor.core_sdk.listener;

import tech.jalvalor.core_sdk.AdsError;

public interface CrackleAdViewAdListener {

    void onAdLoaded(double revenue);

    void onAdFailedToLoad(AdsError error);

    void onAdClicked();
}
