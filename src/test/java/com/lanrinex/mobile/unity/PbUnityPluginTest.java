/*
 * Tests the setup setters, SDK initialization and banners as the Unity game reaches them through
 * PbUnityPlugin's static calls. Setters are checked against PrebidMobile and TargetingParams,
 * which are static and shared across tests, so values left by other tests are measured first or
 * reset. The banner tests place a KnxBannerView for an ad unit, run the auction, and only then
 * show it, asserting the game's events and the view's layout, visibility and parent at each step.
 * The legacy calls act on the one current banner, and the ad-unit calls act on any of several.
 */
package com.lanrinex.mobile.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.lanrinex.mobile.KnxBannerView;
import com.lanrinex.mobile.unity.utils.Utils;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.ExternalUserId;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.TargetingParams;
import org.prebid.mobile.api.rendering.DisplayView;
import org.robolectric.RobolectricTestRunner;

/** Setup, initialization and banners, through PbUnityPlugin as the Unity game calls it. */
@RunWith(RobolectricTestRunner.class)
public class PbUnityPluginTest {

    @Test
    public void callbackAndSetupSettersReachTheSdk() throws Exception {
        UnityGame game = UnityGame.create();
        // Told at once, on the caller's thread.
        assertEquals("OnInitialCallbackEvent", game.events.get(0).getString("name"));

        PbUnityPlugin.setServerHost(UnityGame.HOST);
        PbUnityPlugin.setAccountId("account-setup");
        PbUnityPlugin.setCustomStatusEndpoint(UnityGame.HOST + "/status");
        PbUnityPlugin.setAbTestFlag(2);
        // TargetingParams is shared with other tests, so the list is measured first and only its
        // growth is checked.
        int ids = TargetingParams.getExternalUserIds().size();
        PbUnityPlugin.setExternalUserId("ids.test", "user-1");
        // A null source adds nothing: the list grows by one, not two.
        PbUnityPlugin.setExternalUserId(null, "user-2");

        assertEquals(UnityGame.HOST, PrebidMobile.getPrebidServerHost().getHostUrl());
        assertEquals("account-setup", PrebidMobile.getPrebidServerAccountId());
        assertEquals(UnityGame.HOST + "/status", PrebidMobile.getCustomStatusEndpoint());
        assertEquals(2, PrebidMobile.getAbTestFlag());
        List<ExternalUserId> userIds = TargetingParams.getExternalUserIds();
        assertEquals(ids + 1, userIds.size());
        ExternalUserId added = userIds.get(ids);
        assertEquals("ids.test", added.getSource());
        assertEquals("user-1", added.getUniqueIds().get(0).getId());
        // An id added this way carries atype 3.
        assertEquals(Integer.valueOf(3), added.getUniqueIds().get(0).getAtype());
    }

    @Test
    public void initializeSdkOpensTheAdCallsWhateverTheStatus() throws Exception {
        UnityGame game = UnityGame.create();
        // As in a new process: earlier tests have initialized the plug-in.
        for (String flag : new String[] {"_initializeSdkCalled", "_isSdkInitialized"}) {
            // The flags are private and static, hence reflection and null as the target.
            Field field = PbUnityPlugin.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        // Before initialization, a banner load on an unknown unit sends no failure event to the
        // game.
        PbUnityPlugin.loadBannerAd("init-unknown");
        assertFalse(PbUnityPlugin.isInterstitialReady());
        assertFalse(PbUnityPlugin.isSdkInitialized());
        game.assertNone("OnRequestFailedEvent", "init-unknown");

        PbUnityPlugin.setServerHost("");
        PbUnityPlugin.initializeSdk();
        // This first initialization reports isSuccessfullyInitialized false, yet isSdkInitialized
        // turns true, so the flag records that initialization ran, not its outcome.
        assertFalse(game.await("OnSdkInitializedEvent", null).getBoolean("isSuccessfullyInitialized"));
        assertTrue(PbUnityPlugin.isSdkInitialized());

        PbUnityPlugin.setServerHost(UnityGame.HOST);
        PbUnityPlugin.initializeSdk();
        assertTrue(game.await("OnSdkInitializedEvent", null).getBoolean("isSuccessfullyInitialized"));
        // The ad manager is one shared instance.
        assertSame(PbUnityPlugin.getAdManager(), PbUnityPlugin.getAdManager());
        PbUnityPlugin.loadBannerAd("init-unknown");
        // Once initialized, the same unknown unit gets a failure whose message says it does not
        // exist.
        assertTrue(game.await("OnRequestFailedEvent", "init-unknown").getString("errMsg").contains("does not exist"));
    }

    @Test
    public void legacyBannerLoadsShowsHidesAndIsDestroyed() throws Exception {
        UnityGame game = UnityGame.start();
        // Format 0 is the banner; the MREC below uses 1, as its OnMRECAd events and 250 dp height
        // show.
        PbUnityPlugin.createBanner("legacy-banner", 0, "top_center");
        PbUnityPlugin.setBannerBackgroundColor("#FF0000");
        PbUnityPlugin.setBannerImpExtraParameter("bidfloor", 5.0);
        PbUnityPlugin.loadBanner();
        // A floor of 5.0 gets no winner; the 0.5 floor below does, and the win reports a width of
        // 320.
        assertEquals("Winner bid not found", game.await("OnRequestFailedEvent", "legacy-banner").getString("errMsg"));

        PbUnityPlugin.setBannerImpExtraParameter("bidfloor", 0.5);
        PbUnityPlugin.loadBanner();
        JSONObject won = game.await("OnRequestSuccessEvent", "legacy-banner");
        assertEquals(320, won.getInt("width"));
        KnxBannerView banner = game.find(KnxBannerView.class).get(0);
        // Won but not shown: the view stays GONE until showBanner.
        assertEquals(View.GONE, banner.getVisibility());

        PbUnityPlugin.showBanner();
        game.await("OnBannerAdLoadedEvent", "legacy-banner");
        assertEquals("BANNER", game.await("OnBannerAdDisplayedEvent", "legacy-banner").getString("adFormat"));
        // The colour set before loading is in place once the banner is shown.
        assertEquals(Color.RED, ((ColorDrawable) banner.getBackground()).getColor());
        // The renderer the bid names sizes the creative to the bid, not to the container.
        assertEquals(320, ((DisplayView) banner.getChildAt(0)).getLayoutParams().width);

        PbUnityPlugin.hideBanner();
        // Hiding only sets GONE; destroyBanner is what detaches the view.
        assertEquals(View.GONE, banner.getVisibility());
        PbUnityPlugin.destroyBanner();
        assertNull(banner.getParent());

        // At dp offsets from the top left, as an MREC.
        PbUnityPlugin.createBanner("legacy-mrec", 1, 12f, 34f);
        KnxBannerView mrec = game.find(KnxBannerView.class).get(0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mrec.getLayoutParams();
        // Offsets are given in dp and converted with Utils.dpToPx, as is the MREC's 250 dp height.
        assertEquals(Utils.dpToPx(game.activity, 12), params.leftMargin);
        assertEquals(Utils.dpToPx(game.activity, 34), params.topMargin);
        assertEquals(Utils.dpToPx(game.activity, 250), params.height);
        PbUnityPlugin.loadBanner();
        game.await("OnRequestSuccessEvent", "legacy-mrec");
        PbUnityPlugin.showBanner();
        game.await("OnMRECAdLoadedEvent", "legacy-mrec");
        game.await("OnMRECAdDisplayedEvent", "legacy-mrec");
        PbUnityPlugin.destroyBanner();
        assertNull(mrec.getParent());

        // Centred at the top, a colour set after the banner was placed also fills the safe-area strip.
        PbUnityAdManager manager = new PbUnityAdManager();
        UnityGame.idle();
        manager.createAdView("legacy-top", PbUnityAdFormat.BANNER, "top_center", new Point(0, 0));
        manager.setBannerBackgroundColor("#00FF00");
        // The strip is a private field read by reflection; a MATCH_PARENT width means it spans its
        // parent behind the centred banner.
        Field strip = PbUnityAdManager.class.getDeclaredField("safeAreaBackground");
        strip.setAccessible(true);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((View) strip.get(manager)).getLayoutParams().width);
        manager.destroyBanner();
    }

    @Test
    public void bannersByAdUnit() throws Exception {
        UnityGame game = UnityGame.start();
        PbUnityPlugin.createBannerAd("unit-mrec", 1, "top_right");
        // find lists views in creation order, so index 1 below is unit-banner.
        KnxBannerView mrec = game.find(KnxBannerView.class).get(0);
        PbUnityPlugin.createBannerAd("unit-banner", 0, 5f, 7f);
        List<KnxBannerView> views = game.find(KnxBannerView.class);
        assertEquals(2, views.size());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) views.get(1).getLayoutParams();
        assertEquals(Utils.dpToPx(game.activity, 5), params.leftMargin);
        assertEquals(Utils.dpToPx(game.activity, 7), params.topMargin);
        // The banner format is 320 dp wide.
        assertEquals(Utils.dpToPx(game.activity, 320), params.width);

        PbUnityPlugin.loadBannerAd("unit-mrec");
        assertEquals(250, game.await("OnRequestSuccessEvent", "unit-mrec").getInt("height"));
        PbUnityPlugin.showBannerAd("unit-mrec");
        game.await("OnMRECAdLoadedEvent", "unit-mrec");
        game.await("OnMRECAdDisplayedEvent", "unit-mrec");
        PbUnityPlugin.hideBannerAd("unit-mrec");
        assertEquals(View.GONE, mrec.getVisibility());

        // A floor of 3 fails the auction for this unit only; unit-mrec had already won.
        PbUnityPlugin.setBannerAdImpExtraParameter("unit-banner", "bidfloor", 3);
        PbUnityPlugin.loadBannerAd("unit-banner");
        game.await("OnRequestFailedEvent", "unit-banner");

        PbUnityPlugin.destroyBannerAd("unit-mrec");
        PbUnityPlugin.destroyBannerAd("unit-banner");
        assertNull(mrec.getParent());
        // Once destroyed, the unit fails to load, and showing it gives the banner load-failed
        // event even though the unit was an MREC.
        PbUnityPlugin.loadBannerAd("unit-mrec");
        assertTrue(game.await("OnRequestFailedEvent", "unit-mrec").has("errMsg"));
        PbUnityPlugin.showBannerAd("unit-mrec");
        game.await("OnBannerAdLoadFailedEvent", "unit-mrec");
    }
}
