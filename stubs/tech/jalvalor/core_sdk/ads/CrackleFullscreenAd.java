// Stand-in of the ad network's SDK: what its full-screen ads share. A load fills when the SDK is initialised and
// the ad unit id is not empty, paying the floor price; a show draws nothing and reports display then dismissal.
package tech.jalvalor.core_sdk.ads;

import android.app.Activity;
import android.content.Context;

import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.CrackleSdk;
import tech.jalvalor.core_sdk.listener.CrackleAdListener;

public abstract class CrackleFullscreenAd {

    final String adUnitId;
    private CrackleAdListener listener;
    private double floorPrice;
    private boolean ready;

    CrackleFullscreenAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(CrackleAdListener listener) {
        this.listener = listener;
    }

    public void sfp(double floorPrice) {
        this.floorPrice = floorPrice;
    }

    public void loadAd() {
        if (!CrackleSdk.INSTANCE.isInitialized()) {
            listener.onAdFailedToLoad(new AdsError(1, "SDK not initialized"));
        } else if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onAdFailedToLoad(new AdsError(2, "No fill: empty ad unit id"));
        } else {
            ready = true;
            listener.onAdLoaded(floorPrice);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        if (!ready) {
            listener.onAdFailedToShow(new AdsError(3, "Ad not loaded"));
        } else if (activity.isFinishing() || activity.isDestroyed()) {
            listener.onAdFailedToShow(new AdsError(4, "Activity is finishing"));
        } else {
            ready = false;
            CrackleAdListener shown = listener;
            shown.onAdDisplayed();
            onShown();
            shown.onAdDismissed();
        }
    }

    void onShown() {
    }

    public void releaseInstance() {
        ready = false;
    }
}
