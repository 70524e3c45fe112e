/*
 * Exposes static methods that set up the Prebid SDK and forward banner, interstitial and rewarded
 * ad calls to one lazily created PbUnityAdManager. The configuration setters call PrebidMobile or
 * TargetingParams directly and have no guard. Every ad method first checks _initializeSdkCalled
 * and, until the task started by initializeSdk has run, logs an error and returns without acting,
 * or returns false where a boolean is due. The callback passed to setBackgroundCallback is stored
 * on PbUnityAdManager. A caller therefore sets the callback and server settings, calls
 * initializeSdk, and only then creates, loads and shows ads.
 */
package com.lanrinex.mobile.unity;

import android.util.Log;

import com.lanrinex.mobile.unity.utils.JsonUtils;
import com.lanrinex.mobile.unity.utils.Utils;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.prebid.mobile.ExternalUserId;
import org.prebid.mobile.Host;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.TargetingParams;

@SuppressWarnings("unused")
public class PbUnityPlugin {
    private static final String TAG = "PbUnityPlugin";

    /**
     * Holds the single PbUnityAdManager.
     */
    private static final AtomicReference<PbUnityAdManager> adManager = new AtomicReference<>();

    /**
     * Set only by the completion handler passed in initializeSdk; volatile so a value written on
     * the callback's thread is seen by any thread calling isSdkInitialized.
     */
    private static volatile boolean _isSdkInitialized;
    /**
     * Set right after initializeSdkWithCompletionHandler returns, not when initialization
     * completes, and it is the flag every ad method checks, so ad calls can pass the gate before
     * _isSdkInitialized is true.
     */
    private static volatile boolean _initializeSdkCalled;

    /**
     * The callback receives the OnInitialCallbackEvent JSON at once, on the caller's thread,
     * before it is stored; a null callback throws on that first call and nothing is stored.
     */
    static public void setBackgroundCallback(PbUnityAdManager.BackgroundCallback callback) {
        // create a dummy OnInitialCallbackEvent to indicate the initial callback is set
        JSONObject dummyCallback = new JSONObject();
        JsonUtils.putOpt(dummyCallback, "name", "OnInitialCallbackEvent");
        callback.onEvent(dummyCallback.toString());

        PbUnityAdManager.setBackgroundCallback(callback);
    }

    static public void setCustomStatusEndpoint(String endpoint) {
        PrebidMobile.setCustomStatusEndpoint(endpoint);
    }

    static public void setServerHost(String serverHost) {
        // The string is wrapped as a custom host rather than matched against a built-in one.
        PrebidMobile.setPrebidServerHost(Host.createCustomHost(serverHost));
    }

    static public void setAccountId(String accountId) {
        PrebidMobile.setPrebidServerAccountId(accountId);
    }

    static public void setExternalUserId(String source, String uniqueId) {
        // A null source or id is logged and ignored, leaving the id list unchanged.
        if(source == null || uniqueId == null) {
            Log.e(TAG, "setExternalUserId: source or uniqueId is null");
            return;
        }
        // Reads the current list, appends one entry with a single id and sets the list back; no
        // check is made for an existing entry with the same source, so repeating a call adds
        // another entry.
        List<ExternalUserId> externalUserIdList = TargetingParams.getExternalUserIds();
        externalUserIdList.add(new ExternalUserId(source, List.of(new ExternalUserId.UniqueId(uniqueId, 3))));
        TargetingParams.setExternalUserIds(externalUserIdList);
    }

    static public void setAbTestFlag(int abTestFlag) {
        PrebidMobile.setAbTestFlag(abTestFlag);
    }

    /**
     * Double-checked creation: the first read skips the lock once a manager exists, and the second
     * read inside the lock makes two threads racing on the first call share one manager instead of
     * each creating their own.
     */
    static public PbUnityAdManager getAdManager() {
        PbUnityAdManager value = adManager.get();
        if (value == null) {
            synchronized (adManager) {
                value = adManager.get();
                if (value == null) {
                    value = new PbUnityAdManager();
                    adManager.set(value);
                }
            }
        }
        return value;
    }

    // SDK general
    static public void initializeSdk() {
        // Both flags are written inside the task handed to Utils.runSafelyOnUiThread with the
        // current activity, not by this method itself.
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            // The lambda runs only when the manager calls the completion handler, which may be
            // after the next line.
            getAdManager().initializeSdkWithCompletionHandler(() -> _isSdkInitialized = true);
            _initializeSdkCalled = true;
        });
    }

    /**
     * Reports completion of initialization, unlike the _initializeSdkCalled flag that gates the ad
     * methods.
     */
    static public boolean isSdkInitialized() {
        return _isSdkInitialized;
    }

    // Banner
    static public void setBannerBackgroundColor(String bgColor) {
        // The same guard opens every ad method below; it logs and returns before getAdManager, so
        // no manager is created by a rejected call.
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().setBannerBackgroundColor(bgColor);
    }

    static public void setBannerImpExtraParameter(String key, Object value) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().setBannerImpExtraParameter(key, value);
    }

    // Manual create banner
    static public void createBanner(String adUnitId, int adFormat, float width, float height) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        // The int adFormat is passed through unchanged here, while createBannerAd maps it to
        // PbUnityAdFormat.
        getAdManager().createBanner(adUnitId, adFormat, width, height);
    }

    // Auto banner
    static public void createBanner(String adUnitId, int adFormat, String verticalAlign) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        Log.d(TAG, "createBanner for " + adUnitId + " at position " + verticalAlign);
        getAdManager().createBanner(adUnitId, adFormat, verticalAlign);
    }

    static public void loadBanner() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().loadBanner();
    }

    static public void showBanner() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().showBanner();
    }

    static public void hideBanner() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().hideBanner();
    }

    static public void destroyBanner() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().destroyBanner();
    }

    // Manual create banner by ad format label
    static public void createBannerAd(String adUnitId, int adFormat, float width, float height) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().createBannerAd(adUnitId, getAdFormatFromLabel(adFormat), width, height);
    }

    // Auto banner by ad format label
    static public void createBannerAd(String adUnitId, int adFormat, String verticalAlign) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        Log.d(TAG, "createBanner for " + adUnitId + " at position " + verticalAlign);
        getAdManager().createBannerAd(adUnitId, getAdFormatFromLabel(adFormat), verticalAlign);
    }

    /**
     * The banner-ad methods from here on address one banner by its id, unlike the id-less
     * createBanner family above.
     */
    static public void loadBannerAd(String adId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().loadBannerAd(adId);
    }

    static public void showBannerAd(String adId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().showBannerAd(adId);
    }

    static public void hideBannerAd(String adId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().hideBannerAd(adId);
    }

    static public void destroyBannerAd(String adId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().destroyBannerAd(adId);
    }

    static public void setBannerAdImpExtraParameter(String adId, String key, Object value) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().setBannerAdImpExtraParameter(adId, key, value);
    }

    // interstitial
    static public void createInterstitial(String adUnitId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().createInterstitial(adUnitId);
    }

    /**
     * Runs the auction only; fetchInterstitialAd is the separate step that fetches the ad.
     */
    static public void fetchInterstitialDemand() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().fetchInterstitialDemand();
    }

    static public void fetchInterstitialAd() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().fetchInterstitialAd();
    }

    /**
     * @deprecated Use {@link #fetchInterstitialDemand()} and {@link #fetchInterstitialAd()} instead.
     */
    @Deprecated
    static public void loadInterstitial() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().loadInterstitial();
    }

    /**
     * Returns false, not an exception, while the gate is closed, so a caller cannot tell that case
     * from an ad that is not yet loaded.
     */
    static public boolean isInterstitialReady() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return false;
        }
        return getAdManager().isInterstitialReady();
    }

    static public void showInterstitial() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().showInterstitial();
    }

    static public void setInterstitialImpExtraParameter(String key, Object value) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().setInterstitialImpExtraParameter(key, value);
    }

    static public void createRewardedAd(String adUnitId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().createRewardedAd(adUnitId);
    }

    /**
     * Runs the rewarded auction without fetching; fetchRewardedAd is the following step.
     */
    static public void fetchRewardedDemand() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().fetchRewardedDemand();
    }

    static public void fetchRewardedAd() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().fetchRewardedAd();
    }

    /**
     * @deprecated Use {@link #fetchRewardedDemand()} and {@link #fetchRewardedAd()} instead.
     */
    @Deprecated
    static public void loadRewardedAd() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().loadRewardedAd();
    }

    /**
     * Like isInterstitialReady, false also covers the case where initializeSdk has not run.
     */
    static public boolean isRewardedAdReady() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return false;
        }
        return getAdManager().isRewardedAdReady();
    }

    static public void showRewardedAd() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().showRewardedAd();
    }

    static public void setRewardedAdImpExtraParameter(String key, Object value) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "Prebid SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().setRewardedAdImpExtraParameter(key, value);
    }

    /**
     * Maps the integer labels 0, 1 and 2 to BANNER, MREC and LEADER; any other value, such as 7,
     * is logged and falls back to BANNER rather than failing.
     */
    private static PbUnityAdFormat getAdFormatFromLabel(int adFormat) {
        switch (adFormat) {
            case 0:
                return PbUnityAdFormat.BANNER;
            case 1:
                return PbUnityAdFormat.MREC;
            case 2:
                return PbUnityAdFormat.LEADER;
            default:
                Log.e(TAG, "Unknown ad format for label: " + adFormat + ". Defaulting to BANNER.");
                return PbUnityAdFormat.BANNER;
        }
    }
}
