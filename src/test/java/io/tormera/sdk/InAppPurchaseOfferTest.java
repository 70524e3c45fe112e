/*
 * Runs the in-app purchase offer through the SDK against AdServerStandIn and BillingStandIn. Each
 * test forgets the process, pauses the choreographer and sets up a game activity with an Android
 * id. showOffer seeds the fullscreen picker history so the rewarded show picks the purchase ad,
 * can cut the network through the connectivity shadow, and builds AdActivity from the Intent the
 * SDK started. Outcomes are read from the listener results, from the analytics bodies the server
 * received, and from purchase storage. waitFor polls these while advancing the looper clock in 50
 * ms steps, for up to 30 s of real time.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.startup.InitializationProvider;
import backend.tormera.AdServerStandIn;
import com.android.billingclient.api.BillingStandIn;
import io.tormera.sdk.open.ads.AdActivity;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import io.tormera.sdk.open.claimReward.ClaimRewardActivity;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 11: the ad server stand-in's in-app purchase ad (ad-2, product "gems") shown through TormeraAds.showRewarded,
 * bought with the billing stand-in (unpaid unless the test queues a paid purchase). The buy button pressed is the
 * playback screen's, which calls the same handler (RenderAdScreen's onMonetizationActionClick) as the end screen's.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseOfferTest {
    private static final String KEY = "0123456789abcdef";
    private final AdServerStandIn server;
    /**
     * Copy-on-write, since callbacks may arrive from other threads while the test reads the list.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final ShowListener listener = new ShowListener() {
        public void onShowImpression(String id) { }
        public void onUserPurchasedProducts(List<String> ids) { results.add("purchased " + ids); }
        public void onShowCompleted() { results.add("completed"); }
        public void onShowFailed(ShowError e) { results.add("failed " + e.getType()); }
        public void onUserEarnedReward(TormeraReward r) { results.add("reward"); }
    };
    private Activity game;

    public InAppPurchaseOfferTest() throws Exception {
        server = new AdServerStandIn().allow(KEY, "and.matchgames.zenblossom");
        server.trackerLimit = 1;
        System.setProperty("tormera.backend.url", server.baseUrl());
    }

    /** A new process for each test (as InitializeTest); the device's id; frames only as the clock is advanced. */
    @Before
    public void setUp() throws Exception {
        InitializeTest.forgetProcess();
        BillingStandIn.reset();
        ShadowChoreographer.setPaused(true);
        Robolectric.setupContentProvider(InitializationProvider.class, "and.matchgames.zenblossom.androidx-startup");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
    }

    @After
    public void tearDown() {
        TormeraAds.Companion.cleanup();
        server.stop();
        System.clearProperty("tormera.backend.url");
    }

    /**
     * Each pass advances the main clock by 50 ms, so delayed tasks run, then sleeps 20 ms for
     * background work. The final assertTrue fails the test if the condition is still false after
     * 30 s.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Looks for "event_type":"<event>" in any body received so far. Bodies are joined with
     * newlines, so a match cannot span two bodies.
     */
    private boolean uploaded(String event) {
        return String.join("\n", server.analyticsBodies).contains("\"event_type\":\"" + event + "\"");
    }

    private void initialize() throws InterruptedException {
        TormeraAds.Companion.initialize(game, KEY, new InitializationListener() {
            public void onInitialized() { results.add("initialized"); }
            public void onInitializationFailed(InitError error) { results.add("failed " + error.getType()); }
        });
        waitFor(() -> results.contains("initialized"));
        // Dropped so that later results.isEmpty() checks see only outcomes of the show.
        results.remove("initialized");
    }

    /** The player has seen ad-1 (the picker's history), so the show picks the purchase ad; its activity, set up. */
    private ActivityController<AdActivity> showOffer(boolean online) throws InterruptedException {
        // Written to storage before initialize, and only ad-1 is in the history, so the show picks
        // ad-2, the purchase ad.
        TormeraSdk.INSTANCE.getStorage(game).setAdPicker(AdPickerType.FULLSCREEN, new AdPickerUsage(new HashSet<>(Set.of("ad-1"))));
        initialize();
        if (!online) {
            // The network is cut after initialize, so the SDK's callbacks are already registered
            // and each one receives onLost.
            ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
            android.net.Network lost = cm.getActiveNetwork();
            shadowOf(cm).setActiveNetworkInfo(null);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onLost(lost);
        }
        TormeraAds.Companion.showRewarded(game, listener);
        // Robolectric records the started Intent instead of launching it, so the test builds
        // AdActivity from that Intent.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent show = shadowOf(game).getNextStartedActivity();
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, show).setup();
        // With the choreographer paused, the screen composes only as the clock moves, so this
        // gives it 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller;
    }

    /**
     * The first ViewRootForTest found depth first under the view, as its semantics root; null if
     * there is none.
     */
    private static SemanticsNode root(View view) {
        if (view instanceof ViewRootForTest) return ((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SemanticsNode found = root(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The texts of the screen's semantics tree, in order. */
    private static String texts(SemanticsNode node) {
        // A node without Text yields null, which String.valueOf appends as "null". The contains
        // checks made on the result are not affected.
        StringBuilder out = new StringBuilder(String.valueOf(node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null)));
        for (SemanticsNode child : node.getChildren()) out.append(texts(child));
        return out.toString();
    }

    private static void buy(AdActivity activity) {
        ComposeTree.click(activity, "playbackSmallInstallButton_AdActivity");
    }

    @Test
    public void theOfferShowsItsPriceAndAnUnpaidPurchaseIsCancelledWhileTheAdGoesOn() throws Exception {
        AdActivity activity = showOffer(true).get();
        // The price appears in the Text format that ComposeTree.dump prints.
        assertTrue(ComposeTree.dump(activity).contains("Text=[Buy for $0.99]"));

        buy(activity);

        // No paid purchase is queued, so the billing flow ends in purchase_cancelled. The activity
        // keeps playing and the listener hears nothing.
        waitFor(() -> uploaded("purchase_cancelled"));
        assertTrue(uploaded("purchase_initiated"));
        assertFalse(uploaded("purchase_succeeded"));
        assertFalse(activity.isFinishing());
        assertEquals(PlaybackState.PLAYBACK, activity.viewModelProperty().getPlaybackState().getValue());
        assertTrue("no reward, no purchase", results.isEmpty());
    }

    @Test
    public void aPaidPurchaseReachesTheGameAndANewInstallRestoresItAtStart() throws Exception {
        ActivityController<AdActivity> show = showOffer(true);
        // Queued before the tap, so the billing flow the tap opens returns a paid purchase.
        BillingStandIn.queueSuccessfulPurchase();
        buy(show.get());
        waitFor(() -> TormeraSdk.INSTANCE.getStorage(game).getPurchaseStorage().getPastAdvertisedPurchaseProductIds().contains("gems"));

        // The game is told of the purchase only after the ad's activity is paused, stopped and
        // destroyed.
        show.pause().stop().destroy();
        waitFor(() -> results.contains("purchased [gems]"));
        waitFor(() -> uploaded("purchase_succeeded"));

        // A new install on the same store account: the start restores the purchase into storage.
        TormeraAds.Companion.cleanup();
        TormeraSdk.INSTANCE.getStorage(game).setPurchaseStorage(new PurchaseStorageData());
        server.analyticsBodies.clear();
        initialize();
        waitFor(() -> List.of("gems").equals(TormeraSdk.INSTANCE.getStorage(game).getPurchaseStorage().getPastPurchaseProductIds()));
        waitFor(() -> String.join("", server.analyticsBodies).contains("\"historical_purchase\":\"true\""));
    }

    @Test
    public void offlineTheBuyButtonOpensTheNoInternetPurchaseDialog() throws Exception {
        AdActivity activity = showOffer(false).get();
        // With the network lost, the ad starts with sound off.
        assertFalse(activity.viewModelProperty().isSoundEnabled().getValue());

        buy(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The dialog's texts are read from its own window's Compose root, which is found through
        // the latest dialog.
        String dialog = texts(root(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertTrue(dialog.contains("No internet connection"));
        assertTrue(dialog.contains("A purchase needs an internet connection."));
    }

    /** A reward stored for ad-2 (as the show path stores it): the claim screen's claim stage, its purchase stage, a buy. */
    @Test
    @Config(instrumentedPackages = "io.tormera.sdk.open.claimReward")
    public void aPurchaseRewardOnTheClaimScreenShowsItsPriceAndItsBuyButtonRunsTheBillingFlow() throws Exception {
        // initialize alone fetches the campaigns; no show is made, so the reward is stored by hand
        // below.
        initialize();
        // The Kotlin internal getter, reached from Java through its mangled name.
        SdkController controller = TormeraAds.Companion.getController$zenblossom_ads();
        List<Advertising> ads = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> SessionHostNamesKt.adStore(controller.getSessionHost()).getCampaigns(c));
        Advertising offer = ads.stream().filter(ad -> ad.getId().equals("ad-2")).findFirst().get();
        // An unclaimed reward for ad-2 with the end-screen placement, stored through the rewards
        // manager's cacheAd.
        MonetizationReward reward = new MonetizationReward("reward-2", offer, false, 1L, AdFormat.REWARDED, PlacementKind.ENDSCREEN, false, false);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> controller.getRewardsManager().cacheAd(reward, c));
        // The panel enters through a recomposition: a paused choreographer holds it back (an empty screen).
        ShadowChoreographer.setPaused(false);
        // An animator scale of 0 makes animations end at once, so the stage change below appears
        // without waiting.
        Settings.Global.putFloat(game.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        TormeraAds.Companion.presentOfflineRewardsScreen(game, new ClaimRewardsListener() {
            public void onRewardScreenShown() { }
            public void onUserPurchasedProducts(List<String> ids) { results.add("purchased " + ids); }
            public void onUserClaimedRewards(List<TormeraReward> rewards) { results.add("claimed " + rewards); }
            public void onRewardScreenClosed() { results.add("closed"); }
            public void onRewardScreenFailed(ClaimRewardError error) { results.add("failed " + error.getType()); }
        });
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // The claim screen is built from the Intent the SDK started from the game activity.
        ClaimRewardActivity screen = Robolectric.buildActivity(ClaimRewardActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ComposeTree.dump(screen).contains("Text=[Buy for $0.99]"));

        // The claim stage's tap claims the reward and turns to the purchase stage; its buy button buys (not paid).
        ComposeTree.click(screen, "claimRewardsButtonIAP_ClaimRewardScreen");
        waitFor(() -> ComposeTree.dump(screen).contains("purchaseButtonIAP_ClaimRewardScreen"));
        ComposeTree.click(screen, "purchaseButtonIAP_ClaimRewardScreen");
        // Unpaid, as no purchase was queued, so the flow ends cancelled, the screen stays open and
        // no callback reaches the listener.
        waitFor(() -> uploaded("purchase_cancelled"));
        assertFalse(uploaded("purchase_succeeded"));
        assertFalse(screen.isFinishing());
        assertTrue(results.isEmpty());
    }
}
