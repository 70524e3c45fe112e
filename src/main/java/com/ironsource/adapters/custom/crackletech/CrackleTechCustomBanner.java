/*
 * Loads a Crackle banner for an ironSource banner slot: loadAd refreshes mediation data, builds a
 * CrackleMediationAdView sized from the requested ISBannerSize, wires its callbacks to the
 * ironSource listener, applies adUnitId and floorPrice from the ad configuration, then starts the
 * load. The view is kept in adView so destroyAd can release it. Exceptions are reported through
 * y1.INSTANCE.a with the adapter version tag.
 */
package com.ironsource.adapters.custom.crackletech;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.BaseBanner;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;

import java.util.Arrays;

import tech.jalvalor.core_sdk.AdSize;
import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView;
import tech.jalvalor.core_sdk.core.y1;
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener;

public class CrackleTechCustomBanner extends BaseBanner<CrackleTechCustomAdapter> {

    /**
     * Null until the first loadAd; each later loadAd replaces it with a new view.
     */
    public CrackleMediationAdView adView;

    public CrackleTechCustomBanner(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    @Override
    public void loadAd(AdData adData, Activity activity, ISBannerSize isBannerSize, BannerAdListener listener) {
        try {
            y1.INSTANCE.setB("2");
            CrackleMediationUtil.getInstance().setMediationData();

            adView = new CrackleMediationAdView(activity);

            // The three standard sizes map to matching AdSize constants by reference; any other
            // size, such as a 320×90 custom one, becomes AdSize.CUSTOM with its own width and
            // height.
            if (isBannerSize == ISBannerSize.BANNER) {
                adView.setAdSizes(AdSize.BANNER.INSTANCE);
            } else if (isBannerSize == ISBannerSize.LARGE) {
                adView.setAdSizes(AdSize.LARGE.INSTANCE);
            } else if (isBannerSize == ISBannerSize.RECTANGLE) {
                adView.setAdSizes(AdSize.RECTANGLE.INSTANCE);
            } else {
                adView.setAdSizes(new AdSize.CUSTOM(isBannerSize.getWidth(), isBannerSize.getHeight()));
            }

            adView.setListener(new CrackleAdViewAdListener() {
                @Override
                public void onAdLoaded(double v) {
                    try {
                        // The view is handed over with WRAP_CONTENT params and centered by
                        // Gravity.CENTER.
                        listener.onAdLoadSuccess(adView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                    } catch (Throwable e) {
                        y1.INSTANCE.a(Arrays.toString(e.getStackTrace()), "adapter=s2&av=" + BuildConfig.ADAPTER_VERSION);
                    }
                }

                @Override
                public void onAdFailedToLoad(AdsError adsError) {
                    // Every load failure is reported as no-fill, carrying the SDK's own code and
                    // message.
                    listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, adsError.getCode(), adsError.getMessage());
                }

                @Override
                public void onAdClicked() {
                    listener.onAdClicked();
                }
            });

            // This inner try keeps bad configuration from stopping the load: a non-String value or
            // an unparsable number is logged and adView.loadAd still runs.
            try {
                String adUnitId = (String) adData.getConfiguration().get("adUnitId");
                if (adUnitId != null) {
                    adView.setAdUnit(adUnitId);
                }
                String floorPrice = (String) adData.getConfiguration().get("floorPrice");
                if (floorPrice != null) {
                    // The string is parsed as an int and divided by 100.0, so "250" becomes 2.5; a
                    // decimal such as "2.5" fails parsing and is logged.
                    adView.sfp(Integer.parseInt(floorPrice) / 100.0);
                }
            } catch (Throwable e) {
                y1.INSTANCE.a(Arrays.toString(e.getStackTrace()), "adapter=s2&av=" + BuildConfig.ADAPTER_VERSION);
            }

            adView.loadAd();
        } catch (Throwable e) {
            y1.INSTANCE.a(Arrays.toString(e.getStackTrace()), "adapter=s2&av=" + BuildConfig.ADAPTER_VERSION);
        }
    }

    /**
     * Destroys the view from the most recent loadAd, and does nothing when no load has created
     * one.
     */
    @Override
    public void destroyAd(AdData adData) {
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Throwable e) {
            y1.INSTANCE.a(Arrays.toString(e.getStackTrace()), "adapter=s2&av=" + BuildConfig.ADAPTER_VERSION);
        }
    }
}
