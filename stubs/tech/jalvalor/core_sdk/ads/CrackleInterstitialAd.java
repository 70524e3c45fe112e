// Stand-in of the ad network's SDK: an interstitial ad (see CrackleFullscreenAd).
package tech.jalvalor.core_sdk.ads;

import android.content.Context;

public class CrackleInterstitialAd extends CrackleFullscreenAd {

    public CrackleInterstitialAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }
}
