// Stand-in of the ad network's SDK: a rewarded ad (see CrackleFullscreenAd); a show rewards before dismissal.
package tech.jalvalor.core_sdk.ads;

import android.content.Context;

import tech.jalvalor.core_sdk.listener.CrackleRewardListener;

public class CrackleRewardedAd extends CrackleFullscreenAd {

    private CrackleRewardListener rewardListener;

    public CrackleRewardedAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public void setRewardedListener(CrackleRewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    @Override
    void onShown() {
        if (rewardListener != null) {
            rewardListener.onRewarded(adUnitId);
        }
    }
}
