/*
 * A FrameLayout that runs a bidding auction through a BidLoader and, when asked, renders the
 * winning bid in a child DisplayView. Construction takes the config id and size either from XML
 * attributes or from constructor arguments, then sets up the SDK, the ad unit configuration and
 * the loader in that order. loadAd starts the auction, the BidRequesterListener stores the
 * response in bidResponse and reports the outcome to the AdRequestListener, and showAd later
 * builds the DisplayView from that stored response. DisplayView events, and the impression found
 * by a visibility tracker, are passed to the AdListener on a shared background executor rather
 * than on the thread that raised them.
 */
package com.lanrinex.mobile;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanrinex.mobile.data.AdInfo;
import com.lanrinex.mobile.data.AuctionResult;
import com.lanrinex.mobile.data.ErrorInfo;
import com.lanrinex.mobile.listeners.AdListener;
import com.lanrinex.mobile.listeners.AdRequestListener;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONObject;
import org.prebid.mobile.AdSize;
import org.prebid.mobile.LogUtil;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.DisplayView;
import org.prebid.mobile.api.rendering.pluginrenderer.PluginEventListener;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.core.R;
import org.prebid.mobile.logging.RemoteLogger;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener;
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener;
import org.prebid.mobile.rendering.bidding.loader.BidLoader;
import org.prebid.mobile.rendering.models.CreativeVisibilityTracker;
import org.prebid.mobile.rendering.models.internal.VisibilityTrackerOption;
import org.prebid.mobile.rendering.models.ntv.NativeEventTracker;
import org.prebid.mobile.rendering.utils.broadcast.ScreenStateReceiver;

public class KnxBannerView extends FrameLayout {
    private static final String TAG = KnxBannerView.class.getSimpleName();
    /**
     * Every banner instance shares this executor with three core daemon threads, so pending
     * callbacks never keep the process alive; tasks posted for different events may run at the
     * same time and finish in any order.
     */
    private static final ScheduledThreadPoolExecutor threadPoolExecutor = new ScheduledThreadPoolExecutor(3, runnable -> {
        final Thread thread = new Thread(runnable, "LanrinexSdk:" + TAG + ":shared");
        thread.setDaemon(true);
        thread.setPriority(Thread.NORM_PRIORITY);
        return thread;
    });
    private final AdUnitConfiguration adUnitConfig = new AdUnitConfiguration();
    /**
     * The second constructor switches this to "MREC" when the height is 200 or more, while the XML
     * path keeps "BANNER". It is only a label carried in AdInfo.
     */
    private String adFormat = "BANNER";
    /**
     * Serialized to JSON into the imp ORTB config on each loadAd and never cleared here, so pairs
     * carry over to later loads.
     */
    private HashMap<String, Object> impExtraParams= new HashMap<>();
    /**
     * loadAd sets this to false and showAd sets it to true, so canShow lets one response be
     * rendered only once.
     */
    private Boolean isAdShown = false;
    private AdListener adListener;
    private BidLoader bidLoader;
    private BidResponse bidResponse;
    private AdRequestListener adRequestListener;
    private DisplayView displayView;
    private CreativeVisibilityTracker visibilityTracker;
    private final ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver();
    private final DisplayViewListener displayViewListener = new DisplayViewListener() {
        @Override
        public void onAdLoaded() {
            if (null != adListener) {
                threadPoolExecutor.execute(() -> {
                    adListener.onAdLoaded(new AdInfo(configId, adFormat));
                });
            }
            // The displayed event to the AdListener comes from this tracker once the view reports
            // as visible, not from onAdDisplayed below.
            startVisibilityTracking();
        }

        // Left empty because startVisibilityTracking reports the displayed event, so it is not
        // reported twice.
        @Override
        public void onAdDisplayed() {
        }

        @Override
        public void onAdFailed(AdException e) {
            if (null != adListener) {
                threadPoolExecutor.execute(() -> {
                    adListener.onAdFailed(new AdInfo(configId, adFormat), e);
                });
            }
            // Logged even when no AdListener is set; bidResponse may be null here if the last
            // fetch failed.
            RemoteLogger.getInstance().logAdLoadFailed(e, configId, bidResponse);
        }

        @Override
        public void onAdClicked() {
            if (null != adListener) {
                threadPoolExecutor.execute(() -> {
                    adListener.onAdClicked(new AdInfo(configId, adFormat));
                });
            }
        }

        @Override
        public void onAdClosed() {
            if (null != adListener) {
                threadPoolExecutor.execute(() -> {
                    adListener.onAdClosed(new AdInfo(configId, adFormat));
                });
            }
        }
    };
    /**
     * Set from the XML attribute or the constructor, and null when the XML omits it; the listeners
     * read the field when they run, not a copy.
     */
    private String configId;
    /**
     * Not final because destroy sets it to null.
     */
    private BidRequesterListener bidRequesterListener = new BidRequesterListener() {
        @Override
        public void onFetchCompleted(BidResponse response) {
            // Stored on the calling thread before the task is posted, so canShow sees the new
            // response at once; the posted task reads the field when it runs.
            bidResponse = response;
            threadPoolExecutor.execute(() -> {
                if (null != adRequestListener) {
                    // A null result from create is reported as a request failure instead of a
                    // success.
                    final AuctionResult result = AuctionResult.create(configId, bidResponse);
                    if (null != result) {
                        adRequestListener.onRequestSuccess(result);
                    } else {
                        adRequestListener.onRequestFailed(configId, new ErrorInfo("Winner bid not found"));
                    }
                }
            });
        }

        @Override
        public void onError(AdException error) {
            // Clearing the response makes canShow false, so showAd logs "No ad to show" until a
            // later fetch succeeds.
            bidResponse = null;
            threadPoolExecutor.execute(() -> {
                if (null != adRequestListener) {
                    adRequestListener.onRequestFailed(configId, new ErrorInfo(error.getMessage()));
                }
            });
        }
    };

    public KnxBannerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init so that initAdConfiguration copies the configId from
        // XML.
        reflectAttrs(attrs);
        init();
    }

    public KnxBannerView(Context context, String adUnitId, int width, int height) {
        super(context);
        this.configId = adUnitId;
        adUnitConfig.addSize(new AdSize(width, height));
        // For example, 300x250 gives "MREC" and 320x50 gives "BANNER".
        adFormat = height >= 200 ? "MREC" : "BANNER";
        init();
    }

    private void reflectAttrs(final AttributeSet attrs) {
        if (null == attrs) {
            LogUtil.debug(TAG, "reflectAttrs. No attributes provided.");
            return;
        }
        TypedArray t = getContext()
                .getTheme()
                .obtainStyledAttributes(attrs, R.styleable.BannerView, 0, 0);
        try {
            configId = t.getString(R.styleable.BannerView_configId);
            // -1 stands for an absent attribute; a size is added only when both width and height
            // are present and not negative.
            final int width = t.getInt(R.styleable.BannerView_adWidth, -1);
            final int height = t.getInt(R.styleable.BannerView_adHeight, -1);
            if (width >= 0 && height >= 0) {
                adUnitConfig.addSize(new AdSize(width, height));
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            t.recycle();
        }
    }

    /**
     * The order matters: adUnitConfig must hold configId and format before the BidLoader is built
     * with it. The screen receiver registered here is unregistered in destroy.
     */
    private void init() {
        initPrebidRenderingSdk();
        initAdConfiguration();
        initBidLoader();
        screenStateReceiver.register(getContext());
    }

    private void initPrebidRenderingSdk() {
        // Called by every instance, with a null listener.
        PrebidMobile.initializeSdk(getContext(), null);
    }

    private void initAdConfiguration() {
        adUnitConfig.setConfigId(configId);
        // The ad unit format is always BANNER, even when the adFormat label says "MREC".
        adUnitConfig.setAdFormat(AdFormat.BANNER);
    }

    private void initBidLoader() {
        bidLoader = new BidLoader(adUnitConfig, bidRequesterListener);
    }

    public void addAdditionalSizes(final AdSize... sizes) {
        // Sizes go into the same configuration the loader uses, so they apply from the next
        // loadAd.
        adUnitConfig.addSizes(sizes);
    }

    public Set<AdSize> getAdditionalSizes() {
        return adUnitConfig.getSizes();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Releases the loader, the DisplayView, the plugin listener keyed by this configuration's
     * fingerprint, the screen receiver and the visibility tracker.
     */
    public void destroy() {
        if (null != bidLoader) {
            bidLoader.destroy();
        }
        if (null != displayView) {
            displayView.destroy();
        }
        bidRequesterListener = null;
        PrebidMobilePluginRegister.getInstance().unregisterEventListener(adUnitConfig.getFingerprint());
        screenStateReceiver.unregister();
        stopVisibilityTracker();
    }

    public void loadAd() {
        if (null == bidLoader) {
            LogUtil.error(TAG, "loadAd: Failed. BidLoader is not initialized.");
            return;
        }
        // With an empty map the imp ORTB config set earlier is left as it was.
        if (!impExtraParams.isEmpty()) {
            JSONObject jsonObject = new JSONObject(impExtraParams);
            adUnitConfig.setImpOrtbConfig(jsonObject.toString());
        }
        bidLoader.load();
        // Until the new response arrives, bidResponse still holds the previous one, which canShow
        // will now accept again.
        isAdShown = false;
    }

    public boolean canShow() {
        if (null != bidResponse && !isAdShown) {
            final Bid bid = bidResponse.getWinningBid();
            // An ad can be shown only when a response exists, it has not been shown, and its
            // winning bid carries non-empty markup.
            return (null != bid && !TextUtils.isEmpty(bid.getAdm()));
        }
        return false;
    }

    public void showAd() {
        if (!canShow()) {
            if (null == bidResponse) {
                LogUtil.error(TAG, "showAd: Failed. No ad to show");
                return;
            }
            // Any other reason canShow is false, including a winning bid without markup, is logged
            // with this message.
            LogUtil.warning(TAG, "showAd: Skipped. Ad already shown");
            return;
        }
        // indexOfChild returns -1 for a null view, so this branch runs only when an earlier
        // DisplayView is attached; it is destroyed and removed before the replacement.
        if (indexOfChild(displayView) != -1) {
            displayView.destroy();
            removeView(displayView);
            displayView = null;
        }
        displayView = new DisplayView(getContext(), displayViewListener, null, adUnitConfig, bidResponse);
        // Only the PrebidRenderer plugin gets a view sized to the winning bid; any other renderer
        // fills the banner.
        if("PrebidRenderer".equals(bidResponse.getPreferredPluginRendererName())){
            Pair<Integer, Integer> wh = bidResponse.getWinningBidWidthHeightPairDips(getContext());
            addView(displayView, wh.first, wh.second);
        } else {
            addView(displayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Marked as shown when rendered, not when the impression fires.
        isAdShown = true;
    }

    public void setImpExtraParams(String key, Object value){
        // A repeated key replaces the earlier value.
        impExtraParams.put(key, value);
    }

    public void setPluginEventListener(PluginEventListener listener) {
        // Keyed by the configuration fingerprint, which destroy uses to unregister it.
        PrebidMobilePluginRegister.getInstance().registerEventListener(listener, adUnitConfig.getFingerprint());
    }

    public void setAdRequestListener(AdRequestListener requestListener) {
        this.adRequestListener = requestListener;
    }

    private void startVisibilityTracking() {
        // Stops any earlier tracker, so only one tracker per view runs after a reload.
        stopVisibilityTracker();
        VisibilityTrackerOption option = new VisibilityTrackerOption(NativeEventTracker.EventType.IMPRESSION);
        visibilityTracker = new CreativeVisibilityTracker(this, option, false);
        visibilityTracker.setVisibilityTrackerListener(result -> {
            // The first visible result that should fire an impression marks each winning bid as
            // displayed, reports once, and then stops the tracker. Bids are marked only when an
            // AdListener is set.
            if (result.isVisible() && result.shouldFireImpression()) {
                if (null != adListener) {
                    if (null != bidResponse) {
                        for (Bid bid : bidResponse.getWinningBids()) {
                            bidResponse.addDisplayedBidId(bid.getGeneratedBidId());
                        }
                    }
                    // Built before posting, so AdInfo holds the response current at the moment of
                    // the impression.
                    final AdInfo adInfo = new AdInfo(configId, adFormat, bidResponse);
                    threadPoolExecutor.execute(() -> {
                        adListener.onAdDisplayed(adInfo);
                    });
                }
                stopVisibilityTracker();
            }
        });
        visibilityTracker.startVisibilityCheck(getContext());
    }

    private void stopVisibilityTracker() {
        // The field is kept after stopping; the next start replaces it.
        if (null != visibilityTracker) {
            visibilityTracker.stopVisibilityCheck();
        }
    }

}
