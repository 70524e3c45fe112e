/*
 * Adapts one rewarded video placement from the ironSource mediation layer to a CrackleRewardedAd.
 * loadAd creates the ad from the configuration's adUnitId and optional floorPrice, wires a general
 * listener and a reward listener into RewardedVideoAdListener, and starts loading. showAd presents
 * the ad on the Activity saved by loadAd. The activity and rewardedAd fields link loadAd, showAd,
 * isAdAvailable and the callbacks, so they depend on loadAd having run. Failed loads, failed shows
 * and dismissals release the ad and null the field, so each show needs its own load.
 */
package com.ironsource.adapters.custom.crackletech;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;

import java.util.Arrays;

import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd;
import tech.jalvalor.core_sdk.core.y1;
import tech.jalvalor.core_sdk.listener.CrackleAdListener;

public class CrackleTechCustomRewardedVideo extends BaseRewardedVideo<CrackleTechCustomAdapter> {



    public CrackleTechCustomRewardedVideo(NetworkSettings providerSettings) {
        super(providerSettings);
    }

    /**
     * Kept from loadAd because showAd receives no Activity parameter.
     */
    public Activity activity;
    public CrackleRewardedAd rewardedAd;

    @Override
    public boolean isAdAvailable(AdData adData) {
        boolean isReady = false;
        try{
            // A null rewardedAd, either before any load or after a release, throws here. The catch
            // turns that into a false answer.
            isReady = rewardedAd.isReady();
        }catch (Throwable t){
            y1.INSTANCE.a(Arrays.toString(t.getStackTrace()), "adapter=s2&av=" + BuildConfig.ADAPTER_VERSION);
        }
        return isReady;
    }

    @Override
    public void loadAd(AdData adData, Activity activity, RewardedVideoAdListener listener) {
      try {
          y1.INSTANCE.setB("2");
          CrackleMediationUtil.getInstance().setMediationData();
          this.activity = activity;
          // A missing adUnitId becomes an empty string rather than null.
          String adUnitId = (String) adData.getConfiguration().get("adUnitId");
          if (adUnitId == null)
              adUnitId = "";
          rewardedAd = new CrackleRewardedAd(activity.getApplicationContext(), adUnitId);
          CrackleAdListener adListener = new CrackleAdListener() {
              public void onAdLoaded(double revenue) {
                  listener.onAdLoadSuccess();
              }

              public void onAdFailedToLoad(AdsError error) {
                  // Any load failure maps to no fill with the network's code and message.
                  // Releasing and nulling the ad afterwards means isAdAvailable returns false
                  // until loadAd is called again.
                  listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, error.getCode(), error.getMessage());
                  if(rewardedAd != null){
                      rewardedAd.releaseInstance();
                      rewardedAd = null;
                  }
              }

              public void onAdFailedToShow(AdsError error) {
                  listener.onAdShowFailed(error.getCode(), error.getMessage());
                  if(rewardedAd != null){
                      rewardedAd.releaseInstance();
                      rewardedAd = null;
                  }
              }

              public void onAdDismissed() {
                  // Both closed and ended are sent before the ad is released, so another show
                  // needs a new load.
                  listener.onAdClosed();
                  listener.onAdEnded();
                  if(rewardedAd != null){
                      rewardedAd.releaseInstance();
                      rewardedAd = null;
                  }
              }

              public void onAdDisplayed() {
                  // A single display event becomes four mediation callbacks, always in this order.
                  listener.onAdOpened();
                  listener.onAdShowSuccess();
                  listener.onAdStarted();
                  listener.onAdVisible();
              }

              public void onAdClicked() {
                  listener.onAdClicked();
              }
          };
          rewardedAd.setListener(adListener);
          // The reward object passed in is not read; each reward event simply triggers
          // onAdRewarded.
          rewardedAd.setRewardedListener(crackleReward -> listener.onAdRewarded());
          try{
              // floorPrice must be an integer string, which is divided by 100: "150" gives 1.5. A
              // non-integer such as "1.5" fails in parseInt, and this inner catch swallows it, so
              // the load proceeds with no floor set.
              String floorPrice = (String) adData.getConfiguration().get("floorPrice");
              if(floorPrice != null){
                  rewardedAd.sfp(Integer.parseInt(floorPrice)/100.0);
              }
          }catch (Throwable t){
              y1.INSTANCE.a(Arrays.toString(t.getStackTrace()), "adapter=s2&av=" + BuildConfig.ADAPTER_VERSION);
          }
          // Called after both listeners and the floor are attached to the instance.
          rewardedAd.loadAd();
      }catch (Throwable t){
          y1.INSTANCE.a(Arrays.toString(t.getStackTrace()), "adapter=s2&av=" + BuildConfig.ADAPTER_VERSION);
      }
    }

    @Override
    public void showAd(AdData adData, RewardedVideoAdListener listener) {
        try {
            // Showing needs a stored Activity and a ready ad. If either is missing, the failure
            // branch reports code -1 and releases the instance so it cannot be shown later.
            if (activity != null && rewardedAd != null && rewardedAd.isReady()) {
                rewardedAd.showAd(activity);
            } else {
                y1.INSTANCE.a("Failed to show rewarded ad. Activity exists = " + (activity != null) + " and ad ready = " + (rewardedAd != null && rewardedAd.isReady()),"adapter=s2&av=" + BuildConfig.ADAPTER_VERSION);
                listener.onAdShowFailed(-1, "Failed to show rewarded ad");
                if (rewardedAd != null) {
                    rewardedAd.releaseInstance();
                    rewardedAd = null;
                }
            }
        }catch (Throwable t){
            y1.INSTANCE.a(Arrays.toString(t.getStackTrace()), "adapter=s2&av=" + BuildConfig.ADAPTER_VERSION);
        }
    }
}
