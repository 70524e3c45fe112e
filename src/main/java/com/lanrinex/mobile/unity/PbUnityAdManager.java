/*
 * Drives banner, interstitial and rewarded ads for a Unity caller and reports each outcome back as
 * a JSON event string. Public methods do their view work through Utils.runSafelyOnUiThread. They
 * create or look up KnxBannerView, KnxInterstitialManager and KnxRewardedAdManager objects and
 * register this object as their request and ad listener. Listener callbacks build a JSONObject
 * with a "name" field on the shared executor, and forwardUnityEvent passes it to the static
 * BackgroundCallback. There are two banner paths: one legacy banner in bannerView, placed by
 * positionAdView, and per-ad-unit views kept in four maps keyed by ad unit ID, placed by
 * positionAdViewV2. The constructor only posts its view setup to the main looper, so
 * safeAreaBackground stays null until that post has run.
 */
package com.lanrinex.mobile.unity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrinex.mobile.KnxBannerView;
import com.lanrinex.mobile.KnxInterstitialManager;
import com.lanrinex.mobile.KnxRewardedAdManager;
import com.lanrinex.mobile.data.AdInfo;
import com.lanrinex.mobile.data.AuctionResult;
import com.lanrinex.mobile.data.ErrorInfo;
import com.lanrinex.mobile.listeners.AdListener;
import com.lanrinex.mobile.listeners.AdRequestListener;
import com.lanrinex.mobile.listeners.RewardedAdListener;
import com.lanrinex.mobile.unity.utils.JsonUtils;
import com.lanrinex.mobile.unity.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.data.InitializationStatus;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

public class PbUnityAdManager implements AdRequestListener, AdListener, RewardedAdListener {

    private static final String TAG = PbUnityAdManager.class.getSimpleName();

    /**
     * The single legacy banner. It is null until createAdView builds it and again after
     * destroyBanner, and every legacy banner method checks for null before touching it.
     */
    private KnxBannerView bannerView;
    /**
     * At most one interstitial manager at a time; createInterstitial destroys the previous one
     * before building a replacement.
     */
    private KnxInterstitialManager interstitialAd;
    /**
     * At most one rewarded manager at a time, replaced in the same way by createRewardedAd.
     */
    private KnxRewardedAdManager rewardedAd;
    /**
     * Kept apart from rewardedAd so that error events raised while no manager exists can still
     * name the last requested ad unit. It is null if createRewardedAd was never called.
     */
    private String rewardedAdUnitId;
    /**
     * Same role for interstitials: error events use this ID when interstitialAd is null.
     */
    private String interstitialAdUnitId;

    /**
     * Per-ad-unit banner and MREC views. retrieveAdView writes this map and the three below
     * together, and destroyBannerAd removes from all four together, so their key sets stay in
     * step. The 2 is only the initial capacity.
     */
    private final Map<String, KnxBannerView> adViews = new HashMap<>(2);
    private final Map<String, PbUnityAdFormat> adViewFormats = new HashMap<>(2);
    /**
     * Position strings cached per ad unit. Entries are never null, because retrieveAdView only
     * caches when it is given a non-null position.
     */
    private final Map<String, String> adViewPositions = new HashMap<>(2);

    /**
     * Offsets in pixels, already converted from dp by getOffsetPixels or given as (0, 0).
     */
    private final Map<String, Point> adViewOffsets = new HashMap<>(2);
    /**
     * Null until setBannerBackgroundColor parses a colour. positionAdView sizes and shows the
     * safe-area strip only while this is non-null.
     */
    private Integer publisherBannerBackgroundColor;
    /**
     * Places the legacy banner as createAdView asked. It runs again once a background colour is
     * set, so that the safe-area strip takes its size.
     */
    private Runnable positionBanner;
    /**
     * Strip drawn under a display cutout so that a top_center or bottom_center banner appears to
     * extend into it. It lives in its own FrameLayout with 0x0 size until positionAdView resizes
     * it, and it starts GONE and transparent.
     */
    private View safeAreaBackground;

    /**
     * Static, so one callback serves every instance, and the static forwardUnityEvent can reach it
     * without an instance.
     */
    private static BackgroundCallback backgroundCallback;

    /**
     * Three core threads made by SdkThreadFactory. All event building and forwarding runs here,
     * keeping JSON work and callback delivery off the UI thread.
     */
    private static final ScheduledThreadPoolExecutor threadPoolExecutor =
        new ScheduledThreadPoolExecutor(3,
            new SdkThreadFactory()
        );

    /**
     * The whole setup is posted to the main looper so the views are created on the UI thread
     * whatever thread constructs the manager. The fields set inside are therefore only available
     * once the post has run.
     */
    public PbUnityAdManager() {
        new Handler(Looper.getMainLooper()).post(() -> {

            safeAreaBackground = new View(Utils.getCurrentActivity());
            safeAreaBackground.setBackgroundColor(Color.TRANSPARENT);
            safeAreaBackground.setVisibility(View.GONE);
            safeAreaBackground.setClickable(false);

            // This FrameLayout fills the content area and holds only the strip; the 0x0 layout
            // params keep the strip invisible in size until a coloured top or bottom banner is
            // positioned.
            FrameLayout mainFrameLayout = new FrameLayout(Utils.getCurrentActivity());
            mainFrameLayout.addView(safeAreaBackground, new FrameLayout.LayoutParams(0, 0));
            Utils.getCurrentActivity().addContentView(mainFrameLayout, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT)
            );

            // Ensures that the banner stays on top of UI elements added later to the main frame layout.
            ViewParent mainFrameLayoutParent = mainFrameLayout.getParent();
            if (mainFrameLayoutParent instanceof View) {
                ((View) mainFrameLayoutParent).addOnLayoutChangeListener(
                    (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                        // Each banner sits alone in its own RelativeLayout, so raising the
                        // banner's parent raises the whole banner layer above siblings added
                        // later. Both the legacy banner and every per-ad-unit view are raised on
                        // each layout pass.
                        Log.d(TAG, "addOnLayoutChangeListener");
                        if (bannerView != null) {
                            ViewParent parent = bannerView.getParent();
                            if (parent instanceof View) {
                                ((View) parent).bringToFront();
                            }
                        }
                        for (KnxBannerView adView : adViews.values()) {
                            if (adView != null) {
                                ViewParent adViewParent = adView.getParent();
                                if (adViewParent instanceof View) {
                                    ((View) adViewParent).bringToFront();
                                }
                            }
                        }
                    }
                );
            }

            // Repositions the ad views whenever the root view's bounds change
            View rootView = Utils.getCurrentActivity().getWindow().getDecorView().getRootView();
            // Only the per-ad-unit views are repositioned here, each with the format, position and
            // offset cached at creation; the legacy banner is not moved by this listener.
            rootView.addOnLayoutChangeListener(
                (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    // Check if the view's bounds changed
                    if (!(left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom)) {
                        // Repositions each banner view created
                        Log.d(TAG, "getRootView OnLayoutChangeListener");
                        // A layout pass that leaves the root bounds unchanged does nothing. A
                        // rotation or window resize changes the bounds and reruns placement for
                        // each cached ad unit.
                        for (Entry<String, PbUnityAdFormat> adViewFormatEntry : adViewFormats.entrySet()) {
                            String adUnitId = adViewFormatEntry.getKey();
                            positionAdViewV2(
                                adUnitId,
                                adViewFormatEntry.getValue(),
                                adViewPositions.get(adUnitId),
                                adViewOffsets.get(adUnitId)
                            );
                        }
                    }
                }
            );
        });
    }

    /**
     * Replaces the callback for all instances at once. Events are delivered only to whichever
     * callback is set when they are forwarded.
     */
    public static void setBackgroundCallback(BackgroundCallback callback) {
        backgroundCallback = callback;
    }

    public void setBannerBackgroundColor(final String hex) {
        // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for other text. Nothing is changed when no legacy banner
        // exists.
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            if (bannerView == null) {
                Log.e(TAG, "banner does not exist");
                return;
            }

            publisherBannerBackgroundColor = Color.parseColor(hex);
            safeAreaBackground.setBackgroundColor(publisherBannerBackgroundColor);
            bannerView.setBackgroundColor(publisherBannerBackgroundColor);
            // Reruns the placement captured in createAdView. Now that the colour is non-null,
            // positionAdView can size the strip to the top or bottom inset for centred positions.
            positionBanner.run();
        });
    }

    public void initializeSdkWithCompletionHandler(Listener listener) {
        // Sets Prebid logging to DEBUG for the process before initialization starts.
        PrebidMobile.setLogLevel(PrebidMobile.LogLevel.DEBUG);

        PrebidMobile.initializeSdk(
            Utils.getCurrentActivity(),
            PrebidMobile.getCustomServerUrlOrDefault(),
            status -> {
                // The completion handler notifies the listener first. It then queues the
                // OnSdkInitializedEvent, whose isSuccessfullyInitialized is true only for
                // InitializationStatus.SUCCEEDED; any other status reports false.
                Log.d(TAG, "Prebid SDK initialized with status: " + status);
                listener.onSdkInitializationComplete();

                threadPoolExecutor.execute(() -> {
                    JSONObject event = new JSONObject();
                    JsonUtils.putOpt(event, "name", "OnSdkInitializedEvent");
                    JsonUtils.putOpt(
                        event, "isSuccessfullyInitialized",
                        status == InitializationStatus.SUCCEEDED
                    );
                    forwardUnityEvent(event);
                });
            }
        );
    }

    /**
     * x and y are dp offsets from the top-left corner. getOffsetPixels truncates them before
     * converting, so x = 10.7 is treated as 10 dp.
     */
    public void createBanner(final String adUnitId, final int adFormat, float x, float y) {
        createAdView(
            adUnitId,
            getAdFormatFromLabel(adFormat),
            "top_left",
            getOffsetPixels(x, y, Utils.getCurrentActivity())
        );
    }

    /**
     * Turns a named position into a left-anchored one with a computed offset when the name
     * contains "center". Other names pass through unchanged with a zero offset.
     */
    public void createBanner(final String adUnitId, final int adFormat, String adPosition) {
        PbUnityAdFormat pbAdFormat = getAdFormatFromLabel(adFormat);

        int offsetX = 0;
        // Example: a 400 dp wide screen and a 320 dp banner give offsetX = (400 - 320) / 2 = 40
        // dp, and "top_center" becomes "top_left". When the ad is wider than the screen, Math.max
        // clamps the offset to 0. "centered" also contains "center" and, lacking "top", becomes
        // "bottom_left".
        if (adPosition.contains("center")) {
            // Compute screen width to center horizontally
            int pixelWidth = getScreenWidth(Utils.getCurrentActivity());
            int dpWidth = Utils.pxToDp(Utils.getCurrentActivity(), pixelWidth);

            // getScreenWidth returns 0 when there is no activity context. The position is then
            // left as given and the offset stays 0.
            if (dpWidth != 0) {
                // Compute expected width of ad
                int adWidth = pbAdFormat.getSize().getWidth();

                // Compute offset to center ad
                offsetX = Math.max((dpWidth - adWidth) / 2, 0);
                if (adPosition.contains("top")) {
                    adPosition = "top_left";
                } else {
                    adPosition = "bottom_left";
                }
            }
        }

        createAdView(
            adUnitId,
            pbAdFormat,
            adPosition,
            getOffsetPixels(offsetX, 0, Utils.getCurrentActivity())
        );
    }

    /**
     * Builds the legacy banner at most once. A later call reuses the existing view with its
     * original ad unit ID and size, whatever arguments it receives.
     */
    public void createAdView(
        final String adUnitId,
        final PbUnityAdFormat pbAdFormat,
        String adPosition,
        Point offset
    ) {
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            if (bannerView == null) {
                bannerView =
                    new KnxBannerView(
                        Utils.getCurrentActivity(),
                        adUnitId,
                        pbAdFormat.getSize().getWidth(),
                        pbAdFormat.getSize().getHeight()
                    );
                bannerView.setAdRequestListener(PbUnityAdManager.this);
                bannerView.setAdListener(PbUnityAdManager.this);
            }

            // Both views stay hidden until showBanner, so a freshly created or re-requested banner
            // does not appear before it is shown.
            safeAreaBackground.setVisibility(View.GONE);
            bannerView.setVisibility(View.GONE);

            // The banner view gets its own parent layout added to the activity's content.
            if (bannerView.getParent() == null) {
                Activity activity = Utils.getCurrentActivity();
                RelativeLayout mainLayout = new RelativeLayout(activity);
                activity.addContentView(
                    mainLayout,
                    new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                    )
                );
                mainLayout.addView(bannerView);

                // Captures this call's arguments so setBannerBackgroundColor can rerun exactly the
                // same placement later.
                positionBanner = () -> positionAdView(pbAdFormat, adUnitId, adPosition, offset);
                positionBanner.run();
            }
        });
    }

    public void loadBanner() {
        // Loading does not make the banner visible; showBanner does that.
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            if (bannerView == null) {
                Log.e(TAG, "load ad failed, banner does not exist");
                return;
            }

            bannerView.loadAd();
        });
    }

    public void showBanner() {
        // Shows the strip together with the banner. If no colour has placed the strip, it is still
        // 0x0 from the constructor, so showing it draws nothing.
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            if (bannerView == null) {
                Log.e(TAG, "show ad failed, banner does not exist");
                return;
            }

            safeAreaBackground.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.VISIBLE);
            bannerView.showAd();
        });
    }

    public void hideBanner() {
        // Unlike the other legacy methods, a missing banner is ignored here without a log entry.
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            if (bannerView == null) {
                return;
            }

            safeAreaBackground.setVisibility(View.GONE);
            bannerView.setVisibility(View.GONE);
        });
    }

    public void destroyBanner() {
        // Removes the banner from its RelativeLayout, but the layout itself stays in the
        // activity's content. A later createAdView builds a new view with no parent, so it adds a
        // fresh layout and recaptures positionBanner.
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            if (bannerView == null) {
                Log.e(TAG, "destroy ad failed, banner does not exist");
                return;
            }

            ViewParent parentview = bannerView.getParent();
            if (parentview instanceof ViewGroup) {
                ((ViewGroup) parentview).removeView(bannerView);
            }

            safeAreaBackground.setVisibility(View.GONE);
            // Listeners are cleared before destroy, so this manager is no longer registered on the
            // view being discarded.
            bannerView.setAdRequestListener(null);
            bannerView.setAdListener(null);
            bannerView.destroy();
            // Clearing the field lets the next createAdView build a new banner and lets every
            // legacy method detect that none exists.
            bannerView = null;
        });
    }

    public void setBannerImpExtraParameter(final String key, Object values) {
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            if (bannerView == null) {
                Log.e(TAG, "set impression extra parameter failed, banner does not exist");
                return;
            }
            // Forwards the key and value unchanged to the banner view, on the UI thread like the
            // other banner calls.
            bannerView.setImpExtraParams(key, values);
        });
    }

    /**
     * Offsets are in dp and are truncated to whole dp before conversion. The ad is always anchored
     * top_left, with the offset added to the cutout insets.
     */
    public void createBannerAd(
        String adUnitId,
        PbUnityAdFormat adViewFormat,
        float offsetXDp,
        float offsetYDp
    ) {
        createAdViewV2(
            adUnitId,
            adViewFormat,
            "top_left",
            getOffsetPixels(offsetXDp, offsetYDp, Utils.getCurrentActivity())
        );
    }

    /**
     * Unlike createBanner with a position, no centring offset is computed. A position containing
     * "center" is handled by gravity inside positionAdViewV2 instead.
     */
    public void createBannerAd(
        String adUnitId,
        PbUnityAdFormat adFormat,
        String adPosition
    ) {
        createAdViewV2(
            adUnitId,
            adFormat,
            adPosition,
            new Point(0, 0)
        );
    }

    /**
     * Builds and caches the view on first use of an ad unit ID, attaches it in its own layout and
     * places it. A repeated call finds the cached view, so its new format, position and offset are
     * ignored. Because the view is already attached, the call ends up only hiding it.
     */
    public void createAdViewV2(
        String adUnitId,
        PbUnityAdFormat adViewFormat,
        String adViewPosition,
        Point adViewOffset
    ) {
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            Log.d(TAG, "Creating " + adViewFormat.getLabel() + " with ad unit id \"" + adUnitId
                + "\" and position: \"" + adViewPosition + "\"");

            if (adViews.get(adUnitId) != null) {
                Log.w(TAG, "Trying to create a " + adViewFormat.getLabel()
                    + " that was already created. This will cause the current ad to be hidden."
                );
            }

            // Passing a non-null position and offset lets retrieveAdView build and cache a view
            // when none exists. With both non-null here, null is not expected in practice.
            KnxBannerView adView = retrieveAdView(adUnitId, adViewFormat, adViewPosition, adViewOffset);
            if (adView == null) {
                Log.e(TAG, adViewFormat.getLabel() + " does not exist");
                return;
            }

            // Hidden until showBannerAd.
            adView.setVisibility(View.GONE);

            // The ad view gets its own parent layout added to the activity's content.
            if (adView.getParent() == null) {
                Activity activity = Utils.getCurrentActivity();
                RelativeLayout parentLayout = new RelativeLayout(activity);
                activity.addContentView(
                    parentLayout,
                    new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                    )
                );
                parentLayout.addView(adView);

                // Placement needs the parent RelativeLayout, so it can only run after the view has
                // been attached.
                positionAdViewV2(adUnitId, adViewFormat, adViewPosition, adViewOffset);
            }
        });
    }

    public void loadBannerAd(String adUnitId) {
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            // The two-argument lookup never builds a view, so an unknown or destroyed ad unit ID
            // takes the error path. The format falls back to BANNER for IDs that are not cached.
            KnxBannerView adView = retrieveAdView(adUnitId, getAdViewAdFormat(adUnitId));
            if (adView == null) {
                // Reported as an event rather than only logged, so the caller learns the request
                // could not start.
                forwardUnityErrorEvent(
                    "OnRequestFailedEvent",
                    adUnitId,
                    "load ad failed, ad view does not exist for ad unit id: " + adUnitId
                );
                return;
            }
            adView.loadAd();
        });
    }

    public void showBannerAd(String adUnitId) {
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            PbUnityAdFormat adFormat = getAdViewAdFormat(adUnitId);
            KnxBannerView adView = retrieveAdView(adUnitId, adFormat);
            if (adView == null) {
                // The event name follows the cached format. An unknown ID defaults to BANNER and
                // so reports OnBannerAdLoadFailedEvent.
                forwardUnityErrorEvent(
                    adFormat == PbUnityAdFormat.MREC
                    ? "OnMRECAdLoadFailedEvent"
                    : "OnBannerAdLoadFailedEvent",
                    adUnitId,
                    "show ad failed, ad view does not exist for ad unit id: " + adUnitId
                );
                return;
            }
            adView.setVisibility(View.VISIBLE);
            adView.showAd();
        });
    }

    public void hideBannerAd(String adUnitId) {
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            // A missing ad view is ignored silently.
            KnxBannerView adView = retrieveAdView(adUnitId, getAdViewAdFormat(adUnitId));
            if (adView == null) {
                return;
            }
            adView.setVisibility(View.GONE);
        });
    }

    public void destroyBannerAd(String adUnitId) {
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            KnxBannerView adView = retrieveAdView(adUnitId, getAdViewAdFormat(adUnitId));
            if (adView == null) {
                Log.e(TAG, "destroy ad failed, ad view does not exist for ad unit id: " + adUnitId);
                return;
            }

            ViewParent parentview = adView.getParent();
            // The emptied RelativeLayout stays in the activity's content, as in destroyBanner.
            if (parentview instanceof ViewGroup) {
                ((ViewGroup) parentview).removeView(adView);
            }

            adView.setAdRequestListener(null);
            adView.setAdListener(null);
            adView.destroy();

            // Remove associated data from all data structures used to manage ad units
            adViews.remove(adUnitId);
            adViewFormats.remove(adUnitId);
            adViewOffsets.remove(adUnitId);
            adViewPositions.remove(adUnitId);
        });
    }

    public void setBannerAdImpExtraParameter(String adUnitId, final String key, Object values) {
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            KnxBannerView adView = retrieveAdView(adUnitId, getAdViewAdFormat(adUnitId));
            if (adView == null) {
                Log.e(TAG, "set impression extra parameter failed, ad view does not exist for ad unit id: " + adUnitId);
                return;
            }
            // Passed straight to the cached view; unknown IDs are only logged.
            adView.setImpExtraParams(key, values);
        });
    }

    @Override
    public void onRequestSuccess(AuctionResult auctionResult) {
        // The event starts from the auction result's own JSON, and a "name" field is added on the
        // executor thread.
        threadPoolExecutor.execute(() -> {
            JSONObject event = auctionResult.getJsonObject();
            JsonUtils.putOpt(event, "name", "OnRequestSuccessEvent");
            forwardUnityEvent(event);
            Log.d(TAG, "received ad response for " + auctionResult.getAdUnitId());
        });
    }

    @Override
    public void onRequestFailed(String adUnitId, ErrorInfo errorInfo) {
        threadPoolExecutor.execute(() -> {
            // Adds the ad unit ID and name to the error's JSON. The log line reads errorMessage
            // from the same ErrorInfo.
            JSONObject event = errorInfo.getJsonObject();
            JsonUtils.putOpt(event, "adUnitId", adUnitId);
            JsonUtils.putOpt(event, "name", "OnRequestFailedEvent");
            forwardUnityEvent(event);
            Log.e(TAG, "failed to request ad for adUnit " + adUnitId + ", err= " + errorInfo.errorMessage);
        });
    }

    @Override
    public void onAdLoaded(AdInfo adInfo) {
        threadPoolExecutor.execute(() -> {
            JSONObject event = adInfo.getJsonObject();

            // The first matching predicate wins, in the order ad view, MREC, rewarded,
            // interstitial; this order is shared by the load, fail, click and display callbacks.
            // If none match, the stack is logged and no event is sent.
            String name;
            if (adInfo.isAdView()) {
                name = "OnBannerAdLoadedEvent";
            } else if (adInfo.isMREC()) {
                name = "OnMRECAdLoadedEvent";
            } else if (adInfo.isRewardedAd()) {
                name = "OnRewardedAdLoadedEvent";
            } else if (adInfo.isInterstitialAd()) {
                name = "OnInterstitialLoadedEvent";
            } else {
                logInvalidAdFormat(adInfo.getAdFormat());
                return;
            }

            JsonUtils.putOpt(event, "name", name);
            forwardUnityEvent(event);
        });
    }

    @Override
    public void onAdFailed(AdInfo adInfo, AdException exception) {
        threadPoolExecutor.execute(() -> {
            JSONObject event = adInfo.getJsonObject();
            // The exception message is attached as "errMsg" before the name is chosen, using the
            // same branch order as onAdLoaded.
            JsonUtils.putOpt(event, "errMsg", exception.getMessage());

            String name;
            if (adInfo.isAdView()) {
                name = "OnBannerAdLoadFailedEvent";
            } else if (adInfo.isMREC()) {
                name = "OnMRECAdLoadFailedEvent";
            } else if (adInfo.isRewardedAd()) {
                name = "OnRewardedAdLoadFailedEvent";
            } else if (adInfo.isInterstitialAd()) {
                name = "OnInterstitialLoadFailedEvent";
            } else {
                logInvalidAdFormat(adInfo.getAdFormat());
                return;
            }

            JsonUtils.putOpt(event, "name", name);
            forwardUnityEvent(event);
        });
    }

    @Override
    public void onAdClicked(AdInfo adInfo) {
        threadPoolExecutor.execute(() -> {
            // Click events follow the same four-way naming as loads.
            JSONObject event = adInfo.getJsonObject();

            String name;
            if (adInfo.isAdView()) {
                name = "OnBannerAdClickedEvent";
            } else if (adInfo.isMREC()) {
                name = "OnMRECAdClickedEvent";
            } else if (adInfo.isRewardedAd()) {
                name = "OnRewardedAdClickedEvent";
            } else if (adInfo.isInterstitialAd()) {
                name = "OnInterstitialClickedEvent";
            } else {
                logInvalidAdFormat(adInfo.getAdFormat());
                return;
            }

            JsonUtils.putOpt(event, "name", name);
            forwardUnityEvent(event);
        });
    }

    @Override
    public void onAdDisplayed(AdInfo adInfo) {
        threadPoolExecutor.execute(() -> {
            // Display events follow the same four-way naming as loads.
            JSONObject event = adInfo.getJsonObject();

            String name;
            if (adInfo.isAdView()) {
                name = "OnBannerAdDisplayedEvent";
            } else if (adInfo.isMREC()) {
                name = "OnMRECAdDisplayedEvent";
            } else if (adInfo.isRewardedAd()) {
                name = "OnRewardedAdDisplayedEvent";
            } else if (adInfo.isInterstitialAd()) {
                name = "OnInterstitialDisplayedEvent";
            } else {
                logInvalidAdFormat(adInfo.getAdFormat());
                return;
            }

            JsonUtils.putOpt(event, "name", name);
            forwardUnityEvent(event);
        });
    }

    @Override
    public void onAdDisplayFailed(AdInfo adInfo, AdException exception) {
        threadPoolExecutor.execute(() -> {
            JSONObject event = adInfo.getJsonObject();
            JsonUtils.putOpt(event, "errMsg", exception.getMessage());

            String name;
            // Only fullscreen formats have display-failure events. A banner or MREC display
            // failure reaches logInvalidAdFormat and is only logged.
            if (adInfo.isRewardedAd()) {
                name = "OnRewardedAdDisplayFailedEvent";
            } else if (adInfo.isInterstitialAd()) {
                name = "OnInterstitialDisplayFailedEvent";
            } else {
                logInvalidAdFormat(adInfo.getAdFormat());
                return;
            }

            JsonUtils.putOpt(event, "name", name);
            forwardUnityEvent(event);
        });
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        threadPoolExecutor.execute(() -> {
            // Closing a banner or MREC is dropped without logging. A fullscreen ad that is not
            // rewarded is reported as an interstitial close.
            if (!adInfo.isFullscreenAd()) {
                return;
            }

            JSONObject event = adInfo.getJsonObject();
            String name = adInfo.isRewardedAd() ? "OnRewardedAdClosedEvent" : "OnInterstitialClosedEvent";
            JsonUtils.putOpt(event, "name", name);
            forwardUnityEvent(event);
        });
    }

    @Override
    public void onUserEarnedReward(AdInfo adInfo, Reward reward) {
        threadPoolExecutor.execute(() -> {
            // A reward for any other format is logged and not forwarded.
            if (!adInfo.isRewardedAd()) {
                logInvalidAdFormat(adInfo.getAdFormat());
                return;
            }

            JSONObject event = adInfo.getJsonObject();
            JsonUtils.putOpt(event, "name", "OnRewardedAdReceivedRewardEvent");

            // With a null reward, the event still goes out, carrying only the name and the ad info
            // fields.
            if (reward != null) {
                JsonUtils.putOpt(event, "RewardedType", reward.getType());
                JsonUtils.putOpt(event, "RewardedAmount", reward.getCount());
            }

            forwardUnityEvent(event);
        });
    }

    /**
     * The exception is created only so its stack trace shows which callback met the unexpected
     * format; it is never thrown.
     */
    private void logInvalidAdFormat(String adFormat) {
        logStackTrace(new IllegalStateException("invalid ad format: " + adFormat));
    }

    private void logStackTrace(Exception e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }

    /**
     * 1 maps to MREC and 2 to LEADER. Every other value, including 0 and negative numbers, falls
     * back to BANNER.
     */
    private PbUnityAdFormat getAdFormatFromLabel(int adLabel) {
        switch (adLabel) {
            case 1: return PbUnityAdFormat.MREC;
            case 2: return PbUnityAdFormat.LEADER;
            default: return PbUnityAdFormat.BANNER;
        }
    }

    /**
     * Legacy placement. It sizes the banner from its format, stretches non-MREC banners to full
     * width for centred positions, offsets everything by the cutout insets, and sizes the
     * safe-area strip when a background colour is set. It works on the RelativeLayout that
     * createAdView made.
     */
    private void positionAdView(PbUnityAdFormat adFormat, final String adUnitId, String position, Point offset) {
        Utils.getCurrentActivity().runOnUiThread(() -> {
            if (bannerView == null) {
                Log.e(TAG, "");
                return;
            }

            RelativeLayout bannerRelativeParentLayout = (RelativeLayout) bannerView.getParent();
            if (bannerRelativeParentLayout == null) {
                Log.e(TAG, adUnitId + "'s parent does not exist");
                return;
            }

            Rect frame = new Rect();
            // The visible display frame, in pixels, supplies the screen width and height used by
            // the stretch and side-rotation maths below.
            bannerRelativeParentLayout.getWindowVisibleDisplayFrame(frame);
            Insets insets = getSafeInsets();

            /*------ Compute view size ------*/
            int adViewWidthDp;
            int adViewHeightDp;

            // For a top_center and bottom_center ad, stretch it to take the entire screen width.
            // Height is the same
            if ("top_center".equalsIgnoreCase(position) || "bottom_center".equalsIgnoreCase(position)) {
                int screenWidth = frame.width();
                adViewWidthDp = Utils.pxToDp(Utils.getCurrentActivity(), screenWidth);
            } else {
                adViewWidthDp = adFormat.getSize().getWidth();
            }
            adViewHeightDp = adFormat.getSize().getHeight();

            int widthPx = Utils.dpToPx(Utils.getCurrentActivity(), adViewWidthDp);
            int heightPx = Utils.dpToPx(Utils.getCurrentActivity(), adViewHeightDp);
            Log.d(TAG, "positionAdView: widthPx= " + widthPx + ", heightPx= " + heightPx);

            RelativeLayout.LayoutParams bannerRelativeChildLayoutParams =
                (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
            // Only the height is set now; each position branch below decides the width.
            bannerRelativeChildLayoutParams.height = heightPx;
            bannerView.setLayoutParams(bannerRelativeChildLayoutParams);

            // Reset rotation and translation
            bannerView.setRotation(0);
            bannerView.setTranslationX(0);

            // Reset margins
            bannerRelativeChildLayoutParams.setMargins(0, 0, 0, 0);

            // Every margin starts at its cutout inset so the ad avoids the cutout. The caller's
            // offset is added only to the left and top margins.
            int adViewMarginLeft = insets.left + offset.x;
            int adViewMarginTop = insets.top + offset.y;
            int adViewMarginRight = insets.right;
            int adViewMarginBottom = insets.bottom;
            int adViewParentGravity;

            /*------ Compute view position in root view ------*/
            if ("centered".equalsIgnoreCase(position)) {
                // For "centered", a non-MREC banner is stretched across the parent while an MREC
                // keeps its own width.
                adViewParentGravity = Gravity.CENTER;

                if (PbUnityAdFormat.MREC != adFormat) {
                    bannerRelativeChildLayoutParams.width = LayoutParams.MATCH_PARENT;
                } else {
                    bannerRelativeChildLayoutParams.width = widthPx;
                }
            } else {
                adViewParentGravity = 0;

                // "top" is checked before "bottom", so a name containing both gets TOP only. A
                // name with neither gets no vertical gravity.
                if (position.contains("top")) {
                    adViewParentGravity |= Gravity.TOP;
                } else if (position.contains("bottom")) {
                    adViewParentGravity |= Gravity.BOTTOM;
                }

                if (position.contains("center")) {
                    adViewParentGravity |= Gravity.CENTER_HORIZONTAL;

                    if (PbUnityAdFormat.MREC != adFormat) {
                        bannerRelativeChildLayoutParams.width = LayoutParams.MATCH_PARENT;
                    } else {
                        bannerRelativeChildLayoutParams.width = widthPx;
                    }

                    boolean hasLeft = position.contains("left");
                    boolean hasRight = position.contains("right");

                    // Side positions such as "center_left" run a vertical-banner layout. The
                    // non-MREC case is worked through on the next lines.
                    if (hasLeft || hasRight) {
                        adViewParentGravity |= Gravity.CENTER;

                        if (PbUnityAdFormat.MREC != adFormat) {
                            int innerWidth = frame.width() - insets.left - insets.right;
                            int innerHeight = frame.height() - insets.top - insets.bottom;

                            // Example: a 1080x2340 frame with no insets and heightPx 150 gives
                            // multiplier -1 and verticalMargin (2340 - 1080) / 2 = 630. The
                            // negative margins widen the MATCH_PARENT banner to 1080 + 1260 = 2340
                            // px, matching the inner height.
                            int multiplier = innerHeight > innerWidth ? -1 : 1;

                            int verticalMargin = (Math.max(innerWidth, innerHeight) - Math.min(innerWidth, innerHeight)) / 2;

                            adViewMarginLeft += multiplier * verticalMargin;
                            adViewMarginRight += multiplier * verticalMargin;

                            // Continuing the example, offsetX = 540 - 75 = 465, and -465 for left.
                            // Rotating 90 degrees about the view's centre stands the 2340 px strip
                            // upright. The translation then puts its 150 px thickness flush
                            // against the chosen edge.
                            int offsetX = (innerWidth / 2) - (heightPx / 2);
                            if (hasLeft) {
                                offsetX = -offsetX;
                            }
                            bannerView.setTranslationX(offsetX);
                            bannerView.setRotation(90);
                        } else {
                            // An MREC is not rotated; gravity pins it to the named side while
                            // CENTER keeps it vertically centred.
                            adViewParentGravity |= position.contains("left") ? Gravity.LEFT : Gravity.RIGHT;
                        }

                        bannerRelativeParentLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else {
                    // Plain corner or edge positions keep the format width. An unmatched
                    // horizontal word leaves no horizontal gravity, so the banner sits at the
                    // left.
                    bannerRelativeChildLayoutParams.width = widthPx;

                    if (position.contains("left")) {
                        adViewParentGravity |= Gravity.LEFT;
                    } else if (position.contains("right")) {
                        adViewParentGravity |= Gravity.RIGHT;
                    }
                }
            }

            /*------ Set view position ------*/
            // safeAreaBackground is used to extend a banner full-width at the top or bottom
            if (PbUnityAdFormat.BANNER == adFormat || PbUnityAdFormat.LEADER == adFormat) {
                if (publisherBannerBackgroundColor != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) safeAreaBackground.getLayoutParams();
                    if ("top_center".equals(position)) {
                        // The strip fills the top cutout band across the whole width and copies
                        // the banner's visibility. Dropping the side insets from the margins
                        // leaves the banner's left margin equal to offset.x, so it spans edge to
                        // edge under the strip.
                        params.height = insets.top;
                        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        safeAreaBackground.setVisibility(bannerView.getVisibility());
                        adViewMarginLeft -= insets.left;
                        adViewMarginRight -= insets.right;
                        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    } else if ("bottom_center".equals(position)) {
                        // Mirror of the top case, using the bottom inset and bottom gravity.
                        params.height = insets.bottom;
                        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        safeAreaBackground.setVisibility(bannerView.getVisibility());
                        adViewMarginLeft -= insets.left;
                        adViewMarginRight -= insets.right;
                        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    } else {
                        safeAreaBackground.setVisibility(View.GONE);
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                    }
                    safeAreaBackground.requestLayout();
                } else {
                    // Without a publisher colour, the strip stays hidden for banner formats
                    // whatever the position.
                    safeAreaBackground.setVisibility(View.GONE);
                }
            }

            // Margins are written into the same params object that was set on the banner above, so
            // they take effect on the banner's next layout pass.
            bannerRelativeChildLayoutParams.setMargins(
                adViewMarginLeft, adViewMarginTop,
                adViewMarginRight, adViewMarginBottom
            );
            // RelativeLayout gravity places children that have no layout rules, so this gravity
            // decides where the banner sits in its parent.
            bannerRelativeParentLayout.setGravity(adViewParentGravity);
        });
    }

    /**
     * Placement for per-ad-unit views. Unlike positionAdView, the width is always the format's own
     * width and the safe-area strip is never touched. It is called after attachment and from the
     * root layout listener, with cached, non-null positions.
     */
    private void positionAdViewV2(String adUnitId, PbUnityAdFormat adFormat, String position, Point offset) {
        Utils.getCurrentActivity().runOnUiThread(() -> {
            KnxBannerView adView = retrieveAdView(adUnitId, adFormat);
            if (adView == null) {
                Log.e(TAG, "positionAdViewV2 failed, ad view does not exist for ad unit id: " + adUnitId);
                return;
            }

            // The cast relies on createAdViewV2 having wrapped every cached view in its own
            // RelativeLayout.
            RelativeLayout bannerParentLayout = (RelativeLayout) adView.getParent();
            if (bannerParentLayout == null) {
                Log.e(TAG, adUnitId + "'s parent does not exist");
                return;
            }

            Rect frame = new Rect();
            bannerParentLayout.getWindowVisibleDisplayFrame(frame);
            Insets insets = getSafeInsets();

            // Compute view size
            int adViewWidthDp = adFormat.getSize().getWidth();
            int adViewHeightDp = adFormat.getSize().getHeight();
            Log.d(TAG, "positionAdViewV2: adViewWidthDp= " + adViewWidthDp + ", adViewHeightDp= " + adViewHeightDp);

            // Convert dp to raw pixels
            int adViewWidth = Utils.dpToPx(Utils.getCurrentActivity(), adViewWidthDp);
            int adViewHeight = Utils.dpToPx(Utils.getCurrentActivity(), adViewHeightDp);
            Log.d(TAG, "positionAdViewV2: widthPx= " + adViewWidth + ", heightPx= " + adViewHeight);

            // Update KnxBannerView's rendered size
            RelativeLayout.LayoutParams adViewLayoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            adViewLayoutParams.height = adViewHeight;
            adViewLayoutParams.width = adViewWidth;
            adView.setLayoutParams(adViewLayoutParams);

            // Reset rotation, translation and margins
            adView.setRotation(0);
            adView.setTranslationX(0);
            adViewLayoutParams.setMargins(0, 0, 0, 0);

            // As in positionAdView, insets set each margin, and the offset moves only the left and
            // top margins.
            int adViewMarginLeft = insets.left + offset.x;
            int adViewMarginTop = insets.top + offset.y;
            int adViewMarginRight = insets.right;
            int adViewMarginBottom = insets.bottom;
            int gravity = 0;

            /*------ Compute view position ------*/
            if ("centered".equalsIgnoreCase(position)) {
                gravity = Gravity.CENTER;
            }
            else {
                // vertical positioning
                if (position.contains("top")) { gravity |= Gravity.TOP; }
                else if (position.contains("bottom")) { gravity |= Gravity.BOTTOM; }

                // horizontal positioning
                if (position.contains("center")) {
                    gravity |= Gravity.CENTER_HORIZONTAL;

                    boolean hasLeft = position.contains("left");
                    boolean hasRight = position.contains("right");

                    if (hasLeft || hasRight) {
                        gravity |= Gravity.CENTER;

                        if (PbUnityAdFormat.MREC != adFormat) {
                            int innerWidth = frame.width() - insets.left - insets.right;
                            int innerHeight = frame.height() - insets.top - insets.bottom;

                            // Same side-position maths as positionAdView. Here the width stays at
                            // the format's pixel width instead of MATCH_PARENT, so the negative
                            // margins do not stretch it.
                            int multiplier = innerHeight > innerWidth ? -1 : 1;

                            // half the difference between inner width and inner height
                            int verticalMargin = (Math.max(innerWidth, innerHeight) - Math.min(innerWidth, innerHeight)) / 2;

                            adViewMarginLeft += multiplier * verticalMargin;
                            adViewMarginRight += multiplier * verticalMargin;

                            // With a 2340 px inner height, 1080 px inner width and a 150 px ad,
                            // offsetX = 540 - 75 = 465, or -465 for a left position.
                            int offsetX = (innerWidth / 2) - (adViewHeight / 2);
                            if (hasLeft) { offsetX = -offsetX; }

                            // Rotates the ad view and shifts it towards the left or right edge
                            adView.setTranslationX(offsetX);
                            adView.setRotation(90);
                        } else {
                            // An MREC keeps its orientation and is pinned to the named side,
                            // centred vertically.
                            gravity |= position.contains("left") ? Gravity.LEFT : Gravity.RIGHT;
                        }

                        // Clears the background of the parent layout
                        bannerParentLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else {
                    // Plain edge or corner positions; an unmatched horizontal word leaves no
                    // horizontal gravity.
                    if (position.contains("left")) { gravity |= Gravity.LEFT; }
                    else if (position.contains("right")) { gravity |= Gravity.RIGHT; }
                }
            }

            adViewLayoutParams.setMargins(
                adViewMarginLeft, adViewMarginTop,
                adViewMarginRight, adViewMarginBottom
            );

            Log.i(TAG, "gravity: " + gravity
                + ", margins: "
                + "left=" + adViewMarginLeft
                + ", top=" + adViewMarginTop
                + ", right=" + adViewMarginRight
                + ", bottom=" + adViewMarginBottom
            );
            // bannerParentLayout's gravity controls where its child (KnxBannerView) will be positioned
            bannerParentLayout.setGravity(gravity);
        });
    }

    /**
     * Unknown IDs default to BANNER so callers always get a format for lookups and event naming.
     * Cached formats are never null, because createAdViewV2 reads the format's label before
     * anything is cached.
     */
    private PbUnityAdFormat getAdViewAdFormat(String adUnitId) {
        if (adViewFormats.containsKey(adUnitId)) return adViewFormats.get(adUnitId);
        else return PbUnityAdFormat.BANNER;
    }

    /**
     * Returns an already-built ad view or null
     * @param adUnitId -- Ad unit ID to search
     * @param adViewFormat -- Ad format of ad view to search
     * @return KnxBannerView or null
     */
    private KnxBannerView retrieveAdView(String adUnitId, PbUnityAdFormat adViewFormat) {
        return retrieveAdView(adUnitId, adViewFormat, null, null);
    }

    /**
     * Returns an already-built ad view or, if not found, builds an ad view with the passed in attributes
     * @param adUnitId -- Ad unit ID to search AND store if not found
     * @param adViewFormat -- Ad format of ad view, to search and store if not found
     * @param adViewPosition -- for cache only; can be null here
     * @param offset -- for cache only; can be null here
     * @return -- KnxBannerView or null if could not retrieve or build one
     */
    private KnxBannerView retrieveAdView(String adUnitId, PbUnityAdFormat adViewFormat, String adViewPosition, Point offset) {
        KnxBannerView adView = adViews.get(adUnitId);

        // A view is built only when both the position and the offset are given. The two-argument
        // overload passes nulls and is therefore a pure lookup. All four maps are filled together
        // so later placement can read every attribute.
        if (adView == null && adViewPosition != null && offset != null) {
            adView =
                new KnxBannerView(
                    Utils.getCurrentActivity(),
                    adUnitId,
                    adViewFormat.getSize().getWidth(),
                    adViewFormat.getSize().getHeight()
                );
            adView.setAdRequestListener(this);
            adView.setAdListener(this);

            // cache the ad view attributes
            adViews.put(adUnitId, adView);
            adViewPositions.put(adUnitId, adViewPosition);
            adViewOffsets.put(adUnitId, offset);
            adViewFormats.put(adUnitId, adViewFormat);
        }

        return adView;
    }

    public void createInterstitial(final String adUnitId) {
        // The ID is recorded before anything else, so error events name the newest requested unit.
        // Any previous manager is destroyed before its replacement is built.
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            interstitialAdUnitId = adUnitId;

            if (interstitialAd != null) {
                Log.w(TAG, "interstitial already exists, adUnitId: " + interstitialAd.getAdUnitId());
                interstitialAd.destroy();
                interstitialAd = null;
            }

            // The new manager is not fetched or loaded here; that takes fetchInterstitialDemand,
            // fetchInterstitialAd or loadInterstitial.
            interstitialAd = new KnxInterstitialManager(Utils.getCurrentActivity(), adUnitId);
            interstitialAd.setAdRequestListener(PbUnityAdManager.this);
            interstitialAd.setAdListener(PbUnityAdManager.this);
        });
    }

    public void fetchInterstitialDemand() {
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            // A missing manager is reported as a request failure, using the last recorded ID,
            // which is null if createInterstitial never ran.
            if (interstitialAd == null) {
                forwardUnityErrorEvent(
                    "OnRequestFailedEvent",
                    interstitialAdUnitId,
                    "fetch demand failed, interstitial does not exist"
                );
                return;
            }

            interstitialAd.fetchDemand();
        });
    }

    public void fetchInterstitialAd() {
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            // A missing manager here is reported as a load failure rather than a request failure.
            if (interstitialAd == null) {
                forwardUnityErrorEvent(
                    "OnInterstitialLoadFailedEvent",
                    interstitialAdUnitId,
                    "fetch ad failed, interstitial does not exist"
                );
                return;
            }

            interstitialAd.fetchAd();
        });
    }

    @Deprecated
    public void loadInterstitial() {
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            // The older path only logs a missing manager and sends no event.
            if (interstitialAd == null) {
                Log.e(TAG, "load ad failed, interstitial does not exist");
                return;
            }

            interstitialAd.loadAd();
        });
    }

    public boolean isInterstitialReady() {
        // Read directly on the calling thread, not posted; false whenever no manager exists.
        return interstitialAd != null && interstitialAd.isInterstitialReady();
    }

    public void showInterstitial() {
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            if (interstitialAd == null) {
                forwardUnityErrorEvent(
                    "OnInterstitialLoadFailedEvent",
                    interstitialAdUnitId,
                    "show ad failed, interstitial ad does not exist"
                );
                return;
            }

            // A manager that exists but is not ready is only logged, with no event sent.
            if (!interstitialAd.isInterstitialReady()) {
                Log.e(TAG, "show ad failed, interstitial ad is not ready");
                return;
            }

            interstitialAd.showAd();
        });
    }

    public void setInterstitialImpExtraParameter(final String key, Object values) {
        // Runs on the calling thread, unlike the banner setters, which post to the UI thread.
        if (interstitialAd == null) {
            Log.e(TAG, "set impression extra parameter failed, interstitial ad does not exist");
            return;
        }
        interstitialAd.setImpExtraParameter(key, values);
    }

    public void createRewardedAd(final String adUnitId) {
        // Same replace-then-rebuild order as createInterstitial, using the rewarded fields.
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            rewardedAdUnitId = adUnitId;

            if (rewardedAd != null) {
                Log.w(TAG, "rewarded ad already exists, adUnitId: " + rewardedAd.getAdUnitId());
                rewardedAd.destroy();
                rewardedAd = null;
            }

            rewardedAd = new KnxRewardedAdManager(Utils.getCurrentActivity(), adUnitId);
            rewardedAd.setAdRequestListener(PbUnityAdManager.this);
            rewardedAd.setAdListener(PbUnityAdManager.this);
        });
    }

    public void fetchRewardedDemand() {
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            // A missing manager is reported as OnRequestFailedEvent with the last recorded
            // rewarded ID.
            if (rewardedAd == null) {
                forwardUnityErrorEvent(
                    "OnRequestFailedEvent",
                    rewardedAdUnitId,
                    "fetch demand failed, rewarded ad does not exist"
                );
                return;
            }

            rewardedAd.fetchDemand();
        });
    }

    public void fetchRewardedAd() {
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            // A missing manager is reported as a rewarded load failure.
            if (rewardedAd == null) {
                forwardUnityErrorEvent(
                    "OnRewardedAdLoadFailedEvent",
                    rewardedAdUnitId,
                    "fetch ad failed, rewarded ad does not exist"
                );
                return;
            }

            rewardedAd.fetchAd();
        });
    }

    @Deprecated
    public void loadRewardedAd() {
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            // The older path only logs a missing manager.
            if (rewardedAd == null) {
                Log.e(TAG, "load ad failed, rewarded ad does not exist");
                return;
            }

            rewardedAd.loadAd();
        });
    }

    public boolean isRewardedAdReady() {
        // Checked on the calling thread; false when no manager exists.
        return rewardedAd != null && rewardedAd.isRewardedAdReady();
    }

    public void showRewardedAd() {
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            if (rewardedAd == null) {
                forwardUnityErrorEvent(
                    "OnRewardedAdLoadFailedEvent",
                    rewardedAdUnitId,
                    "show ad failed, rewarded ad does not exist"
                );
                return;
            }

            // A manager that is not ready is only logged and does not trigger a display-failed
            // event.
            if (!rewardedAd.isRewardedAdReady()) {
                Log.e(TAG, "show ad failed, rewarded ad is not ready");
                return;
            }

            rewardedAd.showAd();
        });
    }

    public void setRewardedAdImpExtraParameter(final String key, Object values) {
        // Runs on the calling thread, with no UI-thread hop.
        if (rewardedAd == null) {
            Log.e(TAG, "set impression extra parameter failed, rewarded ad does not exist");
            return;
        }

        rewardedAd.setImpExtraParameter(key, values);
    }

    /**
     * Each coordinate is cast to int before conversion, so fractional dp are dropped: 12.9 becomes
     * 12. The returned Point is in pixels.
     */
    private static Point getOffsetPixels(float xDp, float yDp, Context context) {
        return new Point(
            Utils.dpToPx(context, (int) xDp),
            Utils.dpToPx(context, (int) yDp)
        );
    }

    // Take into account the safe area insets of the display cutout
    protected Insets getSafeInsets() {
        // All four sides start at 0. Below API level 28, or when the window, its root insets or
        // the cutout are missing, the result stays at all zeros. DisplayCutout safe insets are in
        // pixels, matching the margins they feed.
        Insets insets = new Insets();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = Utils.getCurrentActivity().getWindow();
            if (window != null) {
                WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout cutouts = windowInsets.getDisplayCutout();
                    if (cutouts != null) {
                        insets.left = cutouts.getSafeInsetLeft();
                        insets.top = cutouts.getSafeInsetTop();
                        insets.right = cutouts.getSafeInsetRight();
                        insets.bottom = cutouts.getSafeInsetBottom();
                    }
                }
            }
        }
        return insets;
    }

    /**
     * Called once by initializeSdkWithCompletionHandler when initialization completes, before the
     * Unity event is queued.
     */
    public interface Listener {
        void onSdkInitializationComplete();
    }

    /**
     * Package-visible mutable fields, zero by default, filled only by getSafeInsets.
     */
    public static class Insets {

        int left;
        int top;
        int right;
        int bottom;

        protected Insets() {
        }
    }

    private static void forwardUnityEvent(JSONObject event) {
        // The event is serialized only when the runnable runs, so the string reflects every field
        // added before forwarding.
        Runnable eventForwarding = () -> {
            String eventJsonString = event.toString();
            backgroundCallback.onEvent(eventJsonString);
        };

        // Work already off the main thread, such as the executor tasks, is delivered inline. A
        // call from the main thread is handed to the executor, so the callback does not run on the
        // main thread.
        if (!Utils.isMainThread()) {
            eventForwarding.run();
        } else {
            threadPoolExecutor.execute(eventForwarding);
        }
    }

    private void forwardUnityErrorEvent(String eventName, String adUnitId, String errorMessage) {
        // Builds and sends on the executor so UI-thread callers return at once. The message is
        // also logged after forwarding.
        threadPoolExecutor.execute(() -> {
            JSONObject event = new JSONObject();
            JsonUtils.putOpt(event, "name", eventName);
            JsonUtils.putOpt(event, "adUnitId", adUnitId);
            JsonUtils.putOpt(event, "errMsg", errorMessage);
            forwardUnityEvent(event);
            Log.e(TAG, errorMessage);
        });
    }

    private int getScreenWidth(Context context) {
        // A null context yields 0, which createBanner treats as "do not centre".
        if (context == null) {
            return 0;
        }
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        return org.prebid.mobile.rendering.utils.helpers.Utils.getScreenWidth(windowManager);
    }

    /**
     * Every thread gets the same name, runs at normal priority, and is a daemon so it does not
     * keep the process alive. Uncaught exceptions are logged by this handler instead of reaching
     * the default one.
     */
    public static class SdkThreadFactory implements ThreadFactory {
        /**
         * The private constructor still lets the enclosing class build the executor's factory.
         */
        private SdkThreadFactory() { }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "PrebidSdk:Lanrinex-Unity-Plugin:shared");
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.setUncaughtExceptionHandler((t, e) -> Log.e("PbUnityAdManager", "Caught unhandled exception", e));
            return thread;
        }
    }

    /**
     * Receives each event as a JSON string with a "name" field, on the thread that
     * forwardUnityEvent chose.
     */
    public interface BackgroundCallback {
        void onEvent(String event);
    }
}
