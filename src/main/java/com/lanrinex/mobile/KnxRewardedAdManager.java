/*
 * Wraps a Prebid RewardedAdUnit so a client can run a bid request and then fetch, check and show
 * one rewarded ad for a fixed ad unit id. startAdRequest builds a fresh unit with a
 * KnxRewardedAdEventHandler that is handed wrappedAdRequestListener, while load, display, click,
 * close and reward events arrive through rewardedAdUnitListener. Both forward to the client
 * listeners given to the setters. Three flags, shared between the public calls and the callbacks,
 * reject a new request while another request, a fetch or a show is under way. The expected order
 * is fetchDemand, onRequestSuccess, fetchAd, onAdLoaded, then showAd; loadAd chains the first
 * steps.
 */
package com.lanrinex.mobile;

import android.content.Context;

import com.lanrinex.mobile.data.AdInfo;
import com.lanrinex.mobile.data.AuctionResult;
import com.lanrinex.mobile.data.ErrorInfo;
import com.lanrinex.mobile.eventhandlers.KnxRewardedAdEventHandler;
import com.lanrinex.mobile.listeners.AdRequestListener;
import com.lanrinex.mobile.listeners.RewardedAdListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;
import org.prebid.mobile.LogUtil;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.RewardedAdUnit;
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;
import org.prebid.mobile.logging.RemoteLogger;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

public class KnxRewardedAdManager {
    private static final String TAG = "KnxRewardedAdManager";
    /**
     * Held weakly so the manager does not keep the context alive; once it is collected, get()
     * returns null and that null is what startAdRequest passes to the RewardedAdUnit constructor.
     */
    private final WeakReference<Context> weakContext;
    private final String adFormat = "REWARDED";

    private final String adUnitId;
    /**
     * Null until the first startAdRequest and again after destroy; every request replaces it with
     * a new unit.
     */
    private RewardedAdUnit rewardedAdUnit;

    /**
     * Pending imp-level settings for the next unit only; a repeated key keeps the last value put.
     */
    private final HashMap<String, Object> impExtraParams = new HashMap<>();

    private AdRequestListener adRequestListener;
    /**
     * Internal wrapper given to each event handler; it clears isProcessingAdRequest before
     * forwarding to adRequestListener.
     */
    private final AdRequestListener wrappedAdRequestListener;
    private RewardedAdListener adListener;
    private final RewardedAdUnitListener rewardedAdUnitListener;

    /**
     * Set by fetchAd and cleared only in onAdLoaded or onAdFailed.
     */
    private boolean isFetchingAd = false;
    /**
     * Set by startAdRequest and cleared only by either callback of wrappedAdRequestListener.
     */
    private boolean isProcessingAdRequest = false;
    /**
     * Set by showAd and cleared by onAdClosed or onAdDisplayFailed.
     */
    private boolean isShowingAd = false;
    /**
     * Read on request success to decide whether fetchAd runs on its own; loadAd sets it and
     * fetchDemand clears it.
     */
    private boolean autoFetchAd = false;

    /**
     * Both listener objects are built once here, so every unit created later shares the same pair.
     */
    public KnxRewardedAdManager(Context context, String adUnitId) {
        this.rewardedAdUnitListener = createRewardedAdUnitListener();
        this.wrappedAdRequestListener = createAdRequestListener();
        this.adUnitId = adUnitId;
        this.weakContext = new WeakReference<>(context);
    }

    /**
     * Executes the auction without fetching the ad afterwards.
     * Notifies outcome via the {@link AdRequestListener}
     * <p>
     * Use this if you want to get auction details first before calling {@link #fetchAd()}.
     */
    public void fetchDemand() {
        // Cleared so a value left by an earlier loadAd does not auto-fetch this result.
        autoFetchAd = false;
        startAdRequest();
    }

    /**
     * Fetches a rewarded ad for the ad unit created by {@link #fetchDemand()}.
     * Failures are reported via the {@link RewardedAdListener}.
     */
    public void fetchAd() {
        // This failure goes to adListener, not to adRequestListener.
        if (rewardedAdUnit == null) {
            String errorMessage =
                    "fetchAd: No ad unit available. Call fetchDemand() first to start bidding.";
            LogUtil.error(TAG, errorMessage);
            if (adListener != null) {
                adListener.onAdFailed(new AdInfo(adUnitId, adFormat),
                        new AdException("SDK internal error", errorMessage));
            }
            return;
        }

        if (isFetchingAd) {
            String errorMessage = "fetchAd: Skipped. Ad is already fetching.";
            LogUtil.error(TAG, errorMessage);
            if (adListener != null) {
                adListener.onAdFailed(new AdInfo(adUnitId, adFormat),
                        new AdException("SDK internal error", errorMessage));
            }
            return;
        }

        // Set before the call so a second fetchAd before onAdLoaded or onAdFailed is rejected.
        isFetchingAd = true;
        rewardedAdUnit.fetchAd();
    }

    /**
     * @deprecated Use {@link #fetchDemand()} and {@link #fetchAd()} instead.
     * Calling this executes the auction and fetches the ad once the request succeeds.
     * Notify the outcome via the {@link AdRequestListener} and {@link RewardedAdListener}.
     */
    @Deprecated
    public void loadAd() {
        autoFetchAd = true;
        startAdRequest();
    }

    private void startAdRequest() {
        // Each guard returns before any state changes; a running request is reported through
        // adRequestListener, a running fetch or show through adListener.
        if (isProcessingAdRequest) {
            String errorMessage = "startAdRequest: Skipped. Ad is already processing ad request.";
            LogUtil.error(TAG, errorMessage);
            if (adRequestListener != null) {
                adRequestListener.onRequestFailed(adUnitId, new ErrorInfo(errorMessage));
            }
            return;
        }

        if (isFetchingAd) {
            String errorMessage = "startAdRequest: Skipped. Ad is already fetching.";
            LogUtil.error(TAG, errorMessage);
            if (adListener != null) {
                adListener.onAdFailed(new AdInfo(adUnitId, adFormat),
                        new AdException("SDK internal error", errorMessage));
            }
            return;
        }

        if (isShowingAd) {
            String errorMessage = "startAdRequest: Skipped. Ad is currently being shown.";
            LogUtil.error(TAG, errorMessage);
            if (adListener != null) {
                adListener.onAdFailed(new AdInfo(adUnitId, adFormat),
                        new AdException("SDK internal error", errorMessage));
            }
            return;
        }

        // Stays set until wrappedAdRequestListener receives onRequestSuccess or onRequestFailed.
        isProcessingAdRequest = true;

        // Dropping the old unit discards any ad it had loaded, so isRewardedAdReady is false until
        // the new unit loads one.
        if (rewardedAdUnit != null) {
            rewardedAdUnit.destroy();
            rewardedAdUnit = null;
        }

        KnxRewardedAdEventHandler adEventHandler = new KnxRewardedAdEventHandler(adUnitId);
        adEventHandler.setAdRequestListener(wrappedAdRequestListener);
        rewardedAdUnit = new RewardedAdUnit(weakContext.get(), adUnitId, adEventHandler);
        rewardedAdUnit.setRewardedAdUnitListener(rewardedAdUnitListener);
        rewardedAdUnit.setIsSoundButtonVisible(true);

        // The settings are consumed here: after setImpExtraParameter("a", 1), this request gets
        // the config {"a":1} and the map is emptied, so the following request sends none unless
        // the value is set again.
        if (!impExtraParams.isEmpty()) {
            JSONObject impOrtbConfig = new JSONObject(impExtraParams);
            rewardedAdUnit.setImpOrtbConfig(impOrtbConfig.toString());
            impExtraParams.clear();
        }

        rewardedAdUnit.loadAd();
    }

    /**
     * False before any request, after destroy, and right after a new request replaces the unit.
     */
    public boolean isRewardedAdReady() {
        return rewardedAdUnit != null && rewardedAdUnit.isLoaded();
    }

    public void showAd() {
        // Without a loaded ad no close callback would follow, so nothing is shown.
        if (!isRewardedAdReady()) {
            String errorMessage = "showAd: Skipped. No ad is loaded.";
            LogUtil.error(TAG, errorMessage);
            // Rejections here use onAdDisplayFailed rather than onAdFailed.
            if (adListener != null) {
                adListener.onAdDisplayFailed(new AdInfo(adUnitId, adFormat),
                        new AdException("SDK internal error", errorMessage));
            }
            return;
        }
        // Set before show so a request issued while the ad is on screen is rejected until it
        // closes or fails to display.
        isShowingAd = true;
        rewardedAdUnit.show();
    }

    public void destroy() {
        if (rewardedAdUnit != null) {
            rewardedAdUnit.destroy();
            rewardedAdUnit = null;
        }

        // With the listeners cleared, later callbacks are still handled but reach no client.
        adRequestListener = null;
        adListener = null;
    }

    public void setImpExtraParameter(String key, Object value) {
        // Takes effect only at the next startAdRequest.
        impExtraParams.put(key, value);
    }

    public void setAdRequestListener(AdRequestListener adRequestListener) {
        this.adRequestListener = adRequestListener;
    }

    public void setAdListener(RewardedAdListener adListener) {
        this.adListener = adListener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    private RewardedAdUnitListener createRewardedAdUnitListener() {
        return new RewardedAdUnitListener() {
            @Override
            public void onAdLoaded(RewardedAdUnit rewardedAdUnit) {
                if (adListener != null) {
                    adListener.onAdLoaded(new AdInfo(adUnitId, adFormat));
                }
                // Cleared after the client is notified, so a startAdRequest or fetchAd made inside
                // the client's onAdLoaded still sees a fetch under way and is rejected.
                isFetchingAd = false;
            }

            @Override
            public void onAdDisplayed(RewardedAdUnit rewardedAdUnit) {
                if (adListener != null) {
                    // Only this event passes the unit's bid response into AdInfo.
                    adListener.onAdDisplayed(new AdInfo(adUnitId, adFormat, rewardedAdUnit.getBidResponse()));
                }
            }

            @Override
            public void onAdDisplayFailed(RewardedAdUnit rewardedAdUnit, AdException adException) {
                if (adListener != null) {
                    adListener.onAdDisplayFailed(new AdInfo(adUnitId, adFormat), adException);
                }
                // Clearing the flag lets a new request start after a failed show.
                isShowingAd = false;
                RemoteLogger.getInstance().logAdDisplayFailed(adException, adUnitId, rewardedAdUnit.getBidResponse());
            }

            @Override
            public void onAdFailed(RewardedAdUnit rewardedAdUnit, AdException adException) {
                // Cleared before the client is told, so that fetchAd or a new request made from
                // inside the callback is accepted.
                isFetchingAd = false;
                if (adListener != null) {
                    adListener.onAdFailed(new AdInfo(adUnitId, adFormat), adException);
                }
                RemoteLogger.getInstance().logAdLoadFailed(adException, adUnitId, rewardedAdUnit.getBidResponse());
            }

            @Override
            public void onAdClicked(RewardedAdUnit rewardedAdUnit) {
                if (adListener != null) {
                    adListener.onAdClicked(new AdInfo(adUnitId, adFormat));
                }
            }

            @Override
            public void onAdClosed(RewardedAdUnit rewardedAdUnit) {
                if (adListener != null) {
                    adListener.onAdClosed(new AdInfo(adUnitId, adFormat));
                }
                // From here a new request is accepted again.
                isShowingAd = false;
            }

            @Override
            public void onUserEarnedReward(RewardedAdUnit rewardedAdUnit, Reward reward) {
                if (adListener != null) {
                    adListener.onUserEarnedReward(new AdInfo(adUnitId, adFormat), reward);
                }
            }
        };
    }

    private AdRequestListener createAdRequestListener() {
        return new AdRequestListener() {
            @Override
            public void onRequestSuccess(AuctionResult auctionResult) {
                // Cleared first so a request made inside the client's callback is accepted.
                isProcessingAdRequest = false;
                if (adRequestListener != null) {
                    adRequestListener.onRequestSuccess(auctionResult);
                }

                // On the loadAd path the fetch starts after the client is notified; if the client
                // already called fetchAd, this second call fails through adListener.
                if (autoFetchAd) {
                    fetchAd();
                }
            }

            @Override
            public void onRequestFailed(String adUnitId, ErrorInfo errorInfo) {
                // A failed request never fetches, whatever autoFetchAd holds.
                isProcessingAdRequest = false;
                if (adRequestListener != null) {
                    adRequestListener.onRequestFailed(adUnitId, errorInfo);
                }
            }
        };
    }
}
