/*
 * Robolectric tests for the CrackleTech mediation adapter as the LevelPlay host drives it: network
 * init, consent, the mediation metadata it collects, and the interstitial, rewarded and banner ad
 * classes. Each test hands the adapter listener proxies from Host, then asserts the exact sequence
 * of callback names and, for failures and banner loads, their arguments. Every ad test initializes
 * the network through initNetwork before building an ad class, and each load passes the activity
 * created in setUp.
 */
package com.ironsource.adapters.custom.crackletech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.unity3d.mediation.LevelPlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.jalvalor.core_sdk.CrackleSettings;
import tech.jalvalor.core_sdk.core.t1;
import tech.jalvalor.core_sdk.core.x1;
import tech.jalvalor.core_sdk.core.y1;

@RunWith(RobolectricTestRunner.class)
public class CrackleTechCustomAdapterTest {

    /** The host's side: records every listener call by name, with its arguments. */
    static final class Host {
        /**
         * Parallel lists: args.get(i) holds the arguments of calls.get(i).
         */
        final List<String> calls = new ArrayList<>();
        /**
         * An entry is null for a method without parameters, because a proxy hands its handler null
         * rather than an empty array.
         */
        final List<Object[]> args = new ArrayList<>();

        <T> T listener(Class<T> type) {
            // A dynamic proxy implements the interface with one handler for all its methods, so
            // the test need not know the listener's methods in advance; equals, hashCode and
            // toString called on the proxy are recorded too.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
                calls.add(m.getName());
                args.add(a);
                return null;
            }));
        }

        /**
         * Lets one Host observe several phases of a test, so each assertion sees only the calls
         * made since the clear.
         */
        void clear() {
            calls.clear();
            args.clear();
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        // setup drives the activity through create, start and resume to visible, so views can
        // attach to it; a new one is built before each test, so finishing it in one test does not
        // carry over to the next.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds the AdData the adapter reads, with the ad unit and floor price under their keys;
     * either may be null to provoke a failure.
     */
    private static AdData config(String adUnitId, String floorPrice) {
        Map<String, Object> configuration = new HashMap<>();
        configuration.put("adUnitId", adUnitId);
        configuration.put("floorPrice", floorPrice);
        return new AdData(configuration);
    }

    /**
     * Init passes no ad unit or floor, and the host's listener receives the init outcome; the ad
     * tests pass a throwaway Host because they only need the network up.
     */
    private CrackleTechCustomAdapter initNetwork(Host host) {
        CrackleTechCustomAdapter adapter = new CrackleTechCustomAdapter();
        adapter.init(config(null, null), activity, host.listener(NetworkInitializationListener.class));
        return adapter;
    }

    @Test
    public void initVersionsAndConsent() {
        Host host = new Host();
        CrackleTechCustomAdapter adapter = initNetwork(host);
        assertEquals(List.of("onInitSuccess"), host.calls);
        assertEquals("2", y1.INSTANCE.getB());
        assertEquals("1.2.4", adapter.getNetworkSDKVersion());
        assertEquals("1.2.4.6", adapter.getAdapterVersion());

        // Setting true and then false shows that consent follows each call instead of keeping the
        // first value.
        adapter.setConsent(true);
        assertTrue(CrackleSettings.INSTANCE.getGdprConsent());
        adapter.setConsent(false);
        assertFalse(CrackleSettings.INSTANCE.getGdprConsent());
    }

    @Test
    public void mediationDataFindsPresentAdaptersAndFallsBackForAbsentOnes() {
        // Fills the mediation data from the adapter classes found at run time; UnityAdsAdapter in
        // the test sources supplies the 4.3.61 expected at the end of 4_ra.
        CrackleMediationUtil.getInstance().setMediationData();
        assertData("1_ra", x1.IS, "4.3.54");
        // These keys take the fixed fallback value ironsource, which the test expects when no
        // matching adapter is present.
        for (String key : List.of("3_ra", "14_ra", "16_ra", "17_ra", "18_ra", "19_ra")) {
            assertData(key, x1.IS, "ironsource");
        }
        assertData("4_ra", x1.AdMob, "ironsource~~~" + LevelPlay.getSdkVersion() + "~~~4.3.61");
        // 5_ra and 12_ra only have to agree, whatever their value.
        assertEquals(y1.INSTANCE.getA("5_ra").getValue(), y1.INSTANCE.getA("12_ra").getValue());
        assertData("6_ra", x1.IS, "IronSource~~~4.3.40");
        assertData("11_ra", x1.IS, "4.3.31");
    }

    /**
     * The key is the assertion message, so a failure names the entry that was wrong.
     */
    private static void assertData(String key, x1 source, String value) {
        t1 data = y1.INSTANCE.getA(key);
        assertEquals(key, source, data.getSource());
        assertEquals(key, value, data.getValue());
    }

    @Test
    public void interstitialLoadShowAndFailures() {
        initNetwork(new Host());
        CrackleTechCustomInterstitial ad = new CrackleTechCustomInterstitial(new NetworkSettings());
        Host host = new Host();
        InterstitialAdListener listener = host.listener(InterstitialAdListener.class);
        AdData data = config("inter-1", "150");
        assertFalse(ad.isAdAvailable(data));

        ad.loadAd(data, activity, listener);
        assertTrue(ad.isAdAvailable(data));
        // By the time showAd returns, the whole lifecycle from open to end has been reported, and
        // the ad is used up, so availability turns false.
        ad.showAd(data, listener);
        assertEquals(List.of("onAdLoadSuccess", "onAdOpened", "onAdShowSuccess", "onAdStarted", "onAdVisible",
                "onAdClosed", "onAdEnded"), host.calls);
        assertFalse(ad.isAdAvailable(data));

        host.clear();
        // A second show with nothing loaded fails, passing code -1 and the interstitial message as
        // its two arguments.
        ad.showAd(data, listener);
        assertEquals(List.of("onAdShowFailed"), host.calls);
        assertArrayEquals(new Object[]{-1, "Failed to show interstitial ad"}, host.args.get(0));

        host.clear();
        // A null ad unit id fails the load with NO_FILL as the first argument and leaves the ad
        // unavailable.
        ad.loadAd(config(null, null), activity, listener);
        assertEquals(List.of("onAdLoadFailed"), host.calls);
        assertEquals(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, host.args.get(0)[0]);
        assertFalse(ad.isAdAvailable(data));

        // The SDK refuses to show on the activity kept from the load once it has finished.
        host.clear();
        ad.loadAd(data, activity, listener);
        activity.finish();
        ad.showAd(data, listener);
        assertEquals(List.of("onAdLoadSuccess", "onAdShowFailed"), host.calls);
        // The failed show also drops the loaded ad.
        assertFalse(ad.isAdAvailable(data));
    }

    @Test
    public void rewardedLoadShowRewardAndFailures() {
        initNetwork(new Host());
        CrackleTechCustomRewardedVideo ad = new CrackleTechCustomRewardedVideo(new NetworkSettings());
        Host host = new Host();
        RewardedVideoAdListener listener = host.listener(RewardedVideoAdListener.class);
        AdData data = config("rewarded-1", "150");

        ad.loadAd(data, activity, listener);
        assertTrue(ad.isAdAvailable(data));
        ad.showAd(data, listener);
        // The same sequence as the interstitial, plus onAdRewarded after onAdVisible and before
        // onAdClosed.
        assertEquals(List.of("onAdLoadSuccess", "onAdOpened", "onAdShowSuccess", "onAdStarted", "onAdVisible",
                "onAdRewarded", "onAdClosed", "onAdEnded"), host.calls);
        assertFalse(ad.isAdAvailable(data));

        host.clear();
        ad.showAd(data, listener);
        assertEquals(List.of("onAdShowFailed"), host.calls);
        assertArrayEquals(new Object[]{-1, "Failed to show rewarded ad"}, host.args.get(0));

        host.clear();
        // An ad unit id of "" also gets NO_FILL, as null does in the interstitial test.
        ad.loadAd(config("", null), activity, listener);
        assertEquals(List.of("onAdLoadFailed"), host.calls);
        assertEquals(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, host.args.get(0)[0]);
        assertFalse(ad.isAdAvailable(data));
    }

    @Test
    public void bannerLoadsEachSizeClicksAndDestroys() {
        initNetwork(new Host());
        FrameLayout container = new FrameLayout(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        // Each size gets a fresh banner and Host; the container is shared, and destroyAd detaching
        // each view keeps it from accumulating views.
        for (ISBannerSize size : List.of(ISBannerSize.BANNER, ISBannerSize.LARGE, ISBannerSize.RECTANGLE,
                new ISBannerSize(728, 90))) {
            CrackleTechCustomBanner banner = new CrackleTechCustomBanner(new NetworkSettings());
            Host host = new Host();
            banner.loadAd(config("banner-1", "100"), activity, size, host.listener(BannerAdListener.class));
            assertEquals(List.of("onAdLoadSuccess"), host.calls);
            // onAdLoadSuccess carries the ad view and the layout params the host should add it
            // with.
            View view = (View) host.args.get(0)[0];
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) host.args.get(0)[1];
            assertEquals(Gravity.CENTER, params.gravity);
            // UNSPECIFIED leaves the view free to report its own size, so the checks below see the
            // banner's fixed pixel size rather than one imposed by a parent.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Expected pixels are dp times density, rounded: the 728 x 90 size at density 1.5
            // gives 1092 x 135.
            assertEquals(Math.round(size.getWidth() * density), view.getMeasuredWidth());
            assertEquals(Math.round(size.getHeight() * density), view.getMeasuredHeight());

            container.addView(view, params);
            // The click reaches the banner's listener after the load success.
            view.performClick();
            assertEquals(List.of("onAdLoadSuccess", "onAdClicked"), host.calls);
            // Destroying removes the view from the container it was added to.
            banner.destroyAd(config("banner-1", "100"));
            assertNull(view.getParent());
        }

        Host host = new Host();
        // A null ad unit fails the banner load with NO_FILL as the first argument instead of a
        // view.
        new CrackleTechCustomBanner(new NetworkSettings()).loadAd(config(null, null), activity, ISBannerSize.BANNER,
                host.listener(BannerAdListener.class));
        assertEquals(List.of("onAdLoadFailed"), host.calls);
        assertEquals(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, host.args.get(0)[0]);
    }
}
