/*
 * Wraps an InterstitialAdUnit in a two-step flow: fetchDemand, or the deprecated loadAd, runs the
 * auction through a KnxInterstitialEventHandler, fetchAd then loads the creative, and showAd
 * displays it. The flags isProcessingAdRequest, isFetchingAd and isShowingAd reject a new auction
 * or fetch with a listener error while another step is in progress. Each auction destroys the
 * previous ad unit and builds a new one with a new handler. The wrapped request listener clears
 * the auction flag and, for loadAd, goes on to fetchAd. Listeners are called directly on the
 * thread that raised the event.
 */
package com.lanrinex.mobile;

import android.content.Context;

import com.lanrinex.mobile.data.AdInfo;
import com.lanrinex.mobile.data.AuctionResult;
import com.lanrinex.mobile.data.ErrorInfo;
import com.lanrinex.mobile.eventhandlers.KnxInterstitialEventHandler;
import com.lanrinex.mobile.listeners.AdListener;
import com.lanrinex.mobile.listeners.AdRequestListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;
import org.prebid.mobile.LogUtil;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.InterstitialAdUnit;
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener;
import org.prebid.mobile.logging.RemoteLogger;

public class KnxInterstitialManager {

    private static final String TAG = KnxInterstitialManager.class.getSimpleName();
    private final String adUnitId;
    /**
     * Held weakly so the manager does not keep the Context alive; get may return null once it is
     * collected, and that value is passed to InterstitialAdUnit.
     */
    private final WeakReference<Context> weakContext;
    private final String adFormat = "INTERSTITIAL";
    private final HashMap<String, Object> impExtraParams = new HashMap<>();
    private AdListener adListener;
    private AdRequestListener adRequestListener;
    private InterstitialAdUnit interstitialAd;
    /**
     * Created once and reused by every ad unit this manager builds.
     */
    private final InterstitialAdUnitListener interstitialAdUnitListener = createInterstitialAdUnitListener();
    private final AdRequestListener wrappedAdRequestListener = createAdRequestListener();
    /**
     * Set in fetchAd and cleared by onAdLoaded or onAdFailed.
     */
    private boolean isFetchingAd = false;
    /**
     * Set in startAdRequest and cleared only by the wrapped request listener.
     */
    private boolean isProcessingAdRequest = false;
    /**
     * Set in showAd and cleared by onAdClosed or onAdDisplayFailed.
     */
    private boolean isShowingAd = false;
    /**
     * Chooses whether a successful auction goes straight on to fetchAd: false for fetchDemand,
     * true for loadAd.
     */
    private boolean autoFetchAd = false;

    public KnxInterstitialManager(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
        this.weakContext = new WeakReference<>(context);
    }

    public void fetchDemand() {
        autoFetchAd = false;
        // Runs only the auction; the caller then calls fetchAd after onRequestSuccess.
        startAdRequest();
    }

    public void fetchAd() {
        // The ad unit exists only after startAdRequest, and errors go synchronously to
        // AdListener.onAdFailed.
        if (null == interstitialAd) {
             String errorMessage = "fetchAd: No ad unit available. Call fetchDemand() first to start bidding.";
            LogUtil.error(TAG, errorMessage);
            if (null != adListener) {
                adListener.onAdFailed(new AdInfo(adUnitId, adFormat), new AdException("SDK internal error", errorMessage));
            }
            return;
        }
        if (isFetchingAd) {
            String errorMessage = "fetchAd: Skipped. Ad is already fetching.";
            LogUtil.error(TAG, errorMessage);
            if (null != adListener) {
                adListener.onAdFailed(new AdInfo(adUnitId, adFormat), new AdException("SDK internal error", errorMessage));
            }
            return;
        }
        isFetchingAd = true;
        interstitialAd.fetchAd();
    }

    @Deprecated
    public void loadAd() {
        autoFetchAd = true;
        // The same auction, but the wrapped listener calls fetchAd as soon as it succeeds.
        startAdRequest();
    }

    private void startAdRequest() {
        // An auction already in progress is reported to the AdRequestListener; the fetch and show
        // checks below report to the AdListener.
        if (isProcessingAdRequest) {
            String errorMessage = "startAdRequest: Skipped. Ad is already processing ad request.";
            LogUtil.error(TAG, errorMessage);
            if (null != adRequestListener) {
                adRequestListener.onRequestFailed(adUnitId, new ErrorInfo(errorMessage));
            }
            return;
        }
        if (isFetchingAd) {
            String errorMessage = "startAdRequest: Skipped. Ad is already fetching.";
            LogUtil.error(TAG, errorMessage);
            if (null != adListener) {
                adListener.onAdFailed(new AdInfo(adUnitId, adFormat), new AdException("SDK internal error", errorMessage));
            }
            return;
        }
        if (isShowingAd) {
            String errorMessage = "startAdRequest: Skipped. Ad is currently being shown.";
            LogUtil.error(TAG, errorMessage);
            if (null != adListener) {
                adListener.onAdFailed(new AdInfo(adUnitId, adFormat), new AdException("SDK internal error", errorMessage));
            }
            return;
        }
        // Set before any work and cleared only by wrappedAdRequestListener, so a call made in
        // between is rejected.
        isProcessingAdRequest = true;
        if (null != interstitialAd) {
            // A loaded but unshown ad from the previous auction is discarded here.
            interstitialAd.destroy();
            interstitialAd = null;
        }
        KnxInterstitialEventHandler knxInterstitialEventHandler = new KnxInterstitialEventHandler(adUnitId);
        knxInterstitialEventHandler.setAdRequestListener(wrappedAdRequestListener);
        interstitialAd = new InterstitialAdUnit(weakContext.get(), adUnitId, knxInterstitialEventHandler);
        interstitialAd.setInterstitialAdUnitListener(interstitialAdUnitListener);
        interstitialAd.setIsSoundButtonVisible(true);
        if (!impExtraParams.isEmpty()) {
            JSONObject jsonObject = new JSONObject(impExtraParams);
            interstitialAd.setImpOrtbConfig(jsonObject.toString());
            // Cleared once applied, so the params affect only this auction and must be set again
            // for the next one.
            impExtraParams.clear();
        }
        interstitialAd.loadAd();
    }

    public boolean isInterstitialReady() {
        return null != interstitialAd && interstitialAd.isLoaded();
    }

    public void showAd() {
        // Without a loaded ad no close callback would follow, so nothing is shown.
        if (!isInterstitialReady()) {
            String errorMessage = "showAd: Skipped. No ad is loaded.";
            LogUtil.error(TAG, errorMessage);
            if (null != adListener) {
                adListener.onAdDisplayFailed(new AdInfo(adUnitId, adFormat), new AdException("SDK internal error", errorMessage));
            }
            return;
        }
        isShowingAd = true;
        // The flag is set before show, which blocks new auctions until the ad is closed or fails
        // to display.
        interstitialAd.show();
    }

    public void destroy() {
        if (null != interstitialAd) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        // Callbacks that arrive later reach no listener; the state flags are left as they are.
        adRequestListener = null;
        adListener = null;
    }

    public void setImpExtraParameter(String key, Object value){
        impExtraParams.put(key, value);
    }

    public void setAdRequestListener(AdRequestListener requestListener) {
        this.adRequestListener = requestListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    private InterstitialAdUnitListener createInterstitialAdUnitListener() {
        return new InterstitialAdUnitListener() {
            @Override
            public void onAdLoaded(InterstitialAdUnit adUnit) {
                if (null != adListener) {
                    adListener.onAdLoaded(new AdInfo(adUnitId, adFormat));
                }
                // Cleared after notifying, so a fetchAd called inside onAdLoaded is rejected as
                // already fetching.
                isFetchingAd = false;
            }

            @Override
            public void onAdDisplayed(InterstitialAdUnit adUnit) {
                if (null != adListener) {
                    // Unlike the other events, AdInfo here carries the ad unit's bid response.
                    adListener.onAdDisplayed(new AdInfo(adUnitId, adFormat, adUnit.getBidResponse()));
                }
            }

            @Override
            public void onAdDisplayFailed(InterstitialAdUnit adUnit, AdException e) {
                if (null != adListener) {
                    adListener.onAdDisplayFailed(new AdInfo(adUnitId, adFormat), e);
                }
                isShowingAd = false;
                RemoteLogger.getInstance().logAdDisplayFailed(e, adUnitId, adUnit.getBidResponse());
            }

            @Override
            public void onAdFailed(InterstitialAdUnit adUnit, AdException e) {
                // Cleared before the listener call, so a retry made from inside onAdFailed is
                // accepted.
                isFetchingAd = false;
                if (null != adListener) {
                    adListener.onAdFailed(new AdInfo(adUnitId, adFormat), e);
                }
                RemoteLogger.getInstance().logAdLoadFailed(e, adUnitId, adUnit.getBidResponse());
            }

            @Override
            public void onAdClicked(InterstitialAdUnit adUnit) {
                if (null != adListener) {
                    adListener.onAdClicked(new AdInfo(adUnitId, adFormat));
                }
            }

            @Override
            public void onAdClosed(InterstitialAdUnit adUnit) {
                if (null != adListener) {
                    adListener.onAdClosed(new AdInfo(adUnitId, adFormat));
                }
                // Cleared after notifying, so an auction started inside onAdClosed is rejected as
                // still showing.
                isShowingAd = false;
            }
        };
    }

    private AdRequestListener createAdRequestListener() {
        return new AdRequestListener() {
            @Override
            public void onRequestSuccess(AuctionResult auctionResult) {
                // Cleared before forwarding so that a new request made from the listener is
                // accepted; the automatic fetchAd runs after the listener returns.
                isProcessingAdRequest = false;
                if (null != adRequestListener) {
                    adRequestListener.onRequestSuccess(auctionResult);
                }
                if(autoFetchAd) {
                    fetchAd();
                }
            }

            @Override
            public void onRequestFailed(String configId, ErrorInfo errorInfo) {
                // A failed auction never triggers fetchAd, even when autoFetchAd is set.
                isProcessingAdRequest = false;
                if (null != adRequestListener) {
                    adRequestListener.onRequestFailed(configId, errorInfo);
                }
            }
        };
    }
}
