/*
 * Connects one rewarded placement in the ironSource mediation layer to a CrackleRewardedAd. loadAd
 * builds a new ad object from the configuration's adUnitId and optional floorPrice, attaches
 * listeners that turn each network event into RewardedVideoAdListener calls, and starts the load.
 * showAd then displays the ad on the Activity kept from loadAd. The activity and rewardedAd fields
 * are shared by loadAd, showAd, isAdAvailable and the callbacks, so loadAd must run first. A load
 * failure, a show failure or a dismissal releases the ad and clears the field, so every show needs
 * a fresh load.
 */
package com.ironsource.adapters.custom.crackletech;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;

import java.util.Arrays;

import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd;
import tech.jalvalor.core_sdk.core.y1;
import tech.jalvalor.core_sdk.listener.CrackleAdListener;

public class CrackleTechCustomInterstitial extends BaseInterstitial<CrackleTechCustomAdapter>{



    public CrackleTechCustomInterstitial(NetworkSettings providerSettings) {
        super(providerSettings);
    }

    /**
     * Set in loadAd and used later by showAd, which gets no Activity of its own.
     */
    public Activity activity;
    public CrackleInterstitialAd interstitialAd;

    @Override
    public boolean isAdAvailable(AdData adData) {
        boolean isReady = false;
        try{
            // If no ad has been loaded, or the ad was released, interstitialAd is null. The
            // exception this raises is caught below, and the method answers false.
            isReady = interstitialAd.isReady();
        }catch (Throwable t){
            y1.INSTANCE.a(Arrays.toString(t.getStackTrace()), "adapter=s2&av=" + BuildConfig.ADAPTER_VERSION);
        }
        return isReady;
    }

    @Override
    public void loadAd(AdData adData, Activity activity, InterstitialAdListener listener) {
      try {
          y1.INSTANCE.setB("2");
          CrackleMediationUtil.getInstance().setMediationData();
          this.activity = activity;
          // A missing adUnitId is passed on as an empty string instead of null.
          String adUnitId = (String) adData.getConfiguration().get("adUnitId");
          if (adUnitId == null)
              adUnitId = "";
          // Each load creates a new instance, built on the application context rather than on the
          // Activity itself.
          interstitialAd = new CrackleInterstitialAd(activity.getApplicationContext(), adUnitId);
          CrackleAdListener adListener = new CrackleAdListener() {
              public void onAdLoaded(double revenue) {
                  listener.onAdLoadSuccess();
              }

              public void onAdFailedToLoad(AdsError error) {
                  // Every load failure is reported as no fill, carrying the network's own code and
                  // message. The ad is then released and the field set to null, so isAdAvailable
                  // stays false until the next loadAd.
                  listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, error.getCode(), error.getMessage());
                  if(interstitialAd != null){
                      interstitialAd.releaseInstance();
                      interstitialAd = null;
                  }
              }

              public void onAdFailedToShow(AdsError error) {
                  listener.onAdShowFailed(error.getCode(), error.getMessage());
                  if(interstitialAd != null){
                      interstitialAd.releaseInstance();
                      interstitialAd = null;
                  }
              }

              public void onAdDismissed() {
                  // Dismissal reports both closed and ended, then releases the ad, so the
                  // placement has to be loaded again before another show.
                  listener.onAdClosed();
                  listener.onAdEnded();
                  if(interstitialAd != null){
                      interstitialAd.releaseInstance();
                      interstitialAd = null;
                  }
              }

              public void onAdDisplayed() {
                  // One display event is spread over four mediation callbacks, always in this
                  // order.
                  listener.onAdOpened();
                  listener.onAdShowSuccess();
                  listener.onAdStarted();
                  listener.onAdVisible();
              }

              public void onAdClicked() {
                  listener.onAdClicked();
              }
          };
          interstitialAd.setListener(adListener);
          try{
              // floorPrice is parsed as an integer and divided by 100, so "250" becomes 2.5. A
              // value such as "2.5" throws NumberFormatException, which this inner catch absorbs,
              // so loading still goes ahead without a floor.
              String floorPrice = (String) adData.getConfiguration().get("floorPrice");
              if(floorPrice != null){
                  interstitialAd.sfp(Integer.parseInt(floorPrice)/100.0);
              }
          }catch (Throwable t){
              y1.INSTANCE.a(Arrays.toString(t.getStackTrace()), "adapter=s2&av=" + BuildConfig.ADAPTER_VERSION);
          }
          // Started last, so the listener and floor are already attached to the instance.
          interstitialAd.loadAd();
      }catch (Throwable t){
          y1.INSTANCE.a(Arrays.toString(t.getStackTrace()), "adapter=s2&av=" + BuildConfig.ADAPTER_VERSION);
      }
    }

    @Override
    public void showAd(AdData adData, InterstitialAdListener listener) {
        try {
            // All three checks must pass. Otherwise this method reports a show failure with code
            // -1 and releases any existing instance, so an unready ad is not kept.
            if (activity != null && interstitialAd != null && interstitialAd.isReady()) {
                interstitialAd.showAd(activity);
            } else {
                y1.INSTANCE.a("Failed to show interstitial ad. Activity exists = " + (activity != null) + " and ad ready = " + (interstitialAd != null && interstitialAd.isReady()), "adapter=s2&av=" + BuildConfig.ADAPTER_VERSION);
                listener.onAdShowFailed(-1, "Failed to show interstitial ad");
                if (interstitialAd != null) {
                    interstitialAd.releaseInstance();
                    interstitialAd = null;
                }
            }
        }catch (Throwable t){
            y1.INSTANCE.a(Arrays.toString(t.getStackTrace()), "adapter=s2&av=" + BuildConfig.ADAPTER_VERSION);
        }
    }
}
