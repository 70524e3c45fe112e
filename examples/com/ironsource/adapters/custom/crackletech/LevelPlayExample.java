/*
 * Loads an ad network's adapter classes by name and drives them through init, consent, an
 * interstitial, a rewarded video and a banner, printing every callback to standard output. The
 * create method builds each class from the PACKAGE string plus a suffix. The adapter uses its
 * no-argument constructor, and each ad unit gets a constructor taking NetworkSettings. Every
 * listener is a printing proxy, so whatever the adapter calls back shows up as a labelled line.
 * The order is init and consent first, then load, availability and show for each format, and
 * finally the banner's attach and destroy, with the container's child count printed before and
 * after destroyAd.
 */
package com.ironsource.adapters.custom.crackletech;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.BaseBanner;
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

/**
 * The mediation SDK's part: it loads the custom network "CrackleTech" by class name, then drives
 * init, consent, interstitial, rewarded and banner, printing every callback it receives.
 * Run: mvn -q test -Dtest=LevelPlayExample
 */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayExample {

    /**
     * Not a package but a class-name prefix: create appends a suffix, so the interstitial class is
     * this string followed by CustomInterstitial.
     */
    private static final String PACKAGE = "com.ironsource.adapters.custom.crackletech.CrackleTech";

    /** A host listener that prints each call it receives. */
    private static <T> T printing(Class<T> type, String unit) {
        // The proxy implements only the requested interface and routes every method call on it to
        // this one handler.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            // Arguments print through Arrays.toString, and a is null for methods with no
            // parameters, so a click prints "banner <- onAdClicked" and a failure prints "banner
            // <- onAdLoadFailed[...]".
            System.out.println(unit + " <- " + m.getName() + (a == null ? "" : Arrays.toString(a)));
            // The null return serves as the result of the void callbacks.
            return null;
        }));
    }

    /**
     * A null settings selects the public no-argument constructor, and any other value selects the
     * one taking NetworkSettings. A missing class or constructor throws, which fails the run
     * through its throws clause.
     */
    private static Object create(String suffix, NetworkSettings settings) throws Exception {
        Class<?> type = Class.forName(PACKAGE + suffix);
        return settings == null ? type.getConstructor().newInstance()
                : type.getConstructor(NetworkSettings.class).newInstance(settings);
    }

    /**
     * The reflectively built objects are cast to generic base types, which the compiler cannot
     * check.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void run() throws Exception {
        // setup takes the activity through create, start and resume, so it can host content views
        // and supply a context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One default NetworkSettings is shared by all three ad units.
        NetworkSettings settings = new NetworkSettings();

        BaseAdapter adapter = (BaseAdapter) create("CustomAdapter", null);
        // Init gets an empty AdData and the application context, and its result arrives on the
        // proxy labelled "network".
        adapter.init(new AdData(Map.of()), activity.getApplicationContext(),
                printing(NetworkInitializationListener.class, "network"));
        // The versions are read right after the init call returns.
        System.out.println("network SDK version " + adapter.getNetworkSDKVersion()
                + ", adapter version " + adapter.getAdapterVersion());
        // Consent is set once, before any ad unit is loaded.
        adapter.setConsent(true);

        // Each format gets its own adUnitId and floorPrice, both passed as strings in the AdData
        // map.
        AdData interstitialData = new AdData(Map.of("adUnitId", "interstitial-1", "floorPrice", "150"));
        BaseInterstitial<BaseAdapter> interstitial = (BaseInterstitial<BaseAdapter>) create("CustomInterstitial", settings);
        InterstitialAdListener interstitialListener = printing(InterstitialAdListener.class, "interstitial");
        // The same listener is used for load and show, so all interstitial callbacks print under
        // one label.
        interstitial.loadAd(interstitialData, activity, interstitialListener);
        // Availability is asked with the same AdData that was loaded, and show below runs whatever
        // the answer.
        System.out.println("interstitial available: " + interstitial.isAdAvailable(interstitialData));
        interstitial.showAd(interstitialData, interstitialListener);

        AdData rewardedData = new AdData(Map.of("adUnitId", "rewarded-1", "floorPrice", "200"));
        BaseRewardedVideo<BaseAdapter> rewarded = (BaseRewardedVideo<BaseAdapter>) create("CustomRewardedVideo", settings);
        RewardedVideoAdListener rewardedListener = printing(RewardedVideoAdListener.class, "rewarded");
        // The rewarded flow mirrors the interstitial one: load, availability check, then show with
        // the same data and listener.
        rewarded.loadAd(rewardedData, activity, rewardedListener);
        System.out.println("rewarded available: " + rewarded.isAdAvailable(rewardedData));
        rewarded.showAd(rewardedData, rewardedListener);

        AdData bannerData = new AdData(Map.of("adUnitId", "banner-1", "floorPrice", "100"));
        BaseBanner<BaseAdapter> banner = (BaseBanner<BaseAdapter>) create("CustomBanner", settings);
        // The container becomes the activity's content, so a banner view added to it is attached
        // to the window.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        BannerAdListener bannerListener = printing(BannerAdListener.class, "banner");
        // A plain proxy cannot place the ad view, so this listener forwards each call to the
        // printing one and, on success, also adds the view.
        banner.loadAd(bannerData, activity, ISBannerSize.BANNER, new BannerAdListener() {
            @Override
            public void onAdLoadSuccess(View adView, FrameLayout.LayoutParams layoutParams) {
                bannerListener.onAdLoadSuccess(adView, layoutParams);
                // The view is added with the layout params the adapter supplied.
                container.addView(adView, layoutParams);
            }

            @Override
            public void onAdLoadFailed(AdapterErrorType errorType, int errorCode, String errorMessage) {
                bannerListener.onAdLoadFailed(errorType, errorCode, errorMessage);
            }

            @Override
            public void onAdClicked() {
                bannerListener.onAdClicked();
            }
        });
        // The container gets a child only in onAdLoadSuccess, so this prints 1 if success arrived
        // before this line and 0 otherwise.
        System.out.println("banner views on screen: " + container.getChildCount());
        banner.destroyAd(bannerData);
        // This code never removes the view, so a lower count here can only come from destroyAd
        // detaching it from its parent.
        System.out.println("banner views on screen after destroyAd: " + container.getChildCount());
    }
}
