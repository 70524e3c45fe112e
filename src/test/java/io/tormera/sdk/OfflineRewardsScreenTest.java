/*
 * Drives the offline rewards screen end to end under Robolectric. Each test initializes TormeraAds
 * against an AdServerStandIn, whose address goes in through the tormera.backend.url system
 * property, then stores a reward the way an ad show would and asks presentOfflineRewardsScreen to
 * open ClaimRewardActivity. Both the claim listener and the initialization listener append to one
 * shared results list, and await pops entries in order while running the main looper, so tests
 * check the callback sequence one entry at a time. The tests cover claiming through the store
 * page, closing without claiming, and the cases where the screen is refused with an error instead.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import androidx.startup.InitializationProvider;
import backend.tormera.AdServerStandIn;
import io.tormera.sdk.open.claimReward.ClaimRewardActivity;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Issue 10: the offline rewards screen through TormeraAds against the backend stand-in. Each test
 * that initializes gets its own sandbox (@Config): TormeraSdk keeps, for the process, the stores of
 * the first test's Application, whose files Robolectric deletes, so a later test's initialize fails.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineRewardsScreenTest {
    /**
     * The key the server is told to accept for the game's package; initialize passes the same
     * value to TormeraAds.
     */
    private static final String KEY = "0123456789abcdef";
    private final AdServerStandIn server;
    /**
     * Both listeners write here, one entry per callback: a string, an error type or the reward
     * list. A copy-on-write list lets callbacks append from any thread while await removes entries
     * on the test thread.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    /**
     * Records each claim-screen callback as one entry, so the order of results is the order of the
     * callbacks.
     */
    private final ClaimRewardsListener listener = new ClaimRewardsListener() {
        @Override
        public void onRewardScreenShown() {
            results.add("shown");
        }

        @Override
        public void onUserPurchasedProducts(List<String> ids) {
            results.add("purchased " + ids);
        }

        @Override
        public void onUserClaimedRewards(List<TormeraReward> rewards) {
            // The list itself is stored, so tests compare it by equals with a list of
            // TormeraReward.
            results.add(rewards);
        }

        @Override
        public void onRewardScreenClosed() {
            results.add("closed");
        }

        @Override
        public void onRewardScreenFailed(ClaimRewardError error) {
            // Only the type is kept, so tests assert against ClaimRewardError.Type constants.
            results.add(error.getType());
        }
    };
    private Activity game;

    /**
     * Built in the constructor, so the server and property exist before any test method runs,
     * including the test that presents the screen before initialize. JUnit makes a fresh instance
     * per test.
     */
    public OfflineRewardsScreenTest() throws Exception {
        server = new AdServerStandIn().allow(KEY, "and.matchgames.zenblossom");
        System.setProperty("tormera.backend.url", server.baseUrl());
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so each test gets its own server and
        // property.
        TormeraAds.Companion.cleanup();
        server.stop();
        System.clearProperty("tormera.backend.url");
    }

    /** The first result the listener got on Main, waiting up to 30 s. */
    private Object await() throws InterruptedException {
        // Uses a real-time deadline because the looper's clock is virtual. Each pass also sleeps
        // 20 ms so background threads can deliver, giving at most about 1500 passes.
        long end = System.currentTimeMillis() + 30_000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Returns null on timeout, so the caller's assertEquals fails instead of hanging. Removing
        // the head lets the next await see the next callback.
        return results.isEmpty() ? null : results.remove(0);
    }

    private void initialize() throws InterruptedException {
        // Runs the androidx startup initializers through their content provider, under the
        // authority for the game's package, as an app start would.
        Robolectric.setupContentProvider(InitializationProvider.class, "and.matchgames.zenblossom.androidx-startup");
        // A device has an ANDROID_ID (analytics read it); Robolectric's settings have none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // A fully set-up plain Activity acts as the game; it is kept in the field so later steps
        // present the screen from it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        TormeraAds.Companion.initialize(game, KEY, new InitializationListener() {
            @Override
            public void onInitialized() {
                results.add("initialized");
            }

            @Override
            public void onInitializationFailed(InitError error) {
                results.add(error.getType());
            }
        });
        // Any failure type would appear here in place of "initialized" and fail the assertion.
        assertEquals("initialized", await());
    }

    /** A reward stored as the show path stores it (rewardsManager.cacheAd) for the synced ad. */
    private void storeReward(String id) throws InterruptedException {
        // Reaches the controller through its module-internal getter, then reads the campaigns held
        // in the session host's ad store.
        SdkController controller = TormeraAds.Companion.getController$zenblossom_ads();
        List<Advertising> ads = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> SessionHostNamesKt.adStore(controller.getSessionHost()).getCampaigns(c));
        // ads.get(0) needs initialize to have stored at least one campaign. The third argument
        // false leaves the reward unclaimed, so the screen has something to offer.
        MonetizationReward reward = new MonetizationReward(id, ads.get(0), false, 1L, AdFormat.REWARDED, PlacementKind.ENDSCREEN, false, false);
        // cacheAd is a suspend function; runBlocking waits for the write to finish before the
        // screen is presented.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> controller.getRewardsManager().cacheAd(reward, c));
    }

    /** Initializes, stores reward-1, presents the screen as the game does and starts the activity it asked for. */
    private ActivityController<ClaimRewardActivity> openScreenWithAReward() throws Exception {
        initialize();
        storeReward("reward-1");
        // Animations off (the system setting): the panel's buttons would pulse for ever.
        Settings.Global.putFloat(game.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        // The screen is not started directly. TormeraAds reports shown and asks the game activity
        // to start ClaimRewardActivity, which Robolectric only records.
        TormeraAds.Companion.presentOfflineRewardsScreen(game, listener);
        assertEquals("shown", await());
        // Robolectric does not launch the recorded intent. It is taken from the shadow and passed
        // to buildActivity, so the activity receives exactly that intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ClaimRewardActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ClaimRewardActivity.class, intent).setup();
    }

    @Test
    @Config(instrumentedPackages = "io.tormera.sdk.open.claimReward")
    public void screenShowsUnclaimedRewardsAndClaimReportsThemClaimed() throws Exception {
        ActivityController<ClaimRewardActivity> screen = openScreenWithAReward();
        // One virtual second lets the composition settle before the tree is dumped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String panel = ComposeTree.dump(screen.get());
        // The dump is the assertion message, so a failure prints the whole panel. The button label
        // counts the one stored reward.
        assertTrue(panel, panel.contains("Text=[Claim 1 reward]") && panel.contains("Text=[Target]"));

        // A store that cannot be opened (no app takes the page) claims nothing and the screen stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComposeTree.click(screen.get(), "claimRewardsButtonUA_ClaimRewardScreen");
        // Waits a fixed 100 passes of 20 ms instead of polling a condition, because the expected
        // outcome is that nothing happens.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("a failed store open claims nothing", !screen.get().isFinishing() && results.isEmpty());
        // Turned off again so the next click's store intent is accepted.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Claiming opens the store page of the reward's app; coming back claims it.
        ComposeTree.click(screen.get(), "claimRewardsButtonUA_ClaimRewardScreen");
        // Claiming finishes the activity, so its finishing is the signal here. Callbacks are read
        // only after the lifecycle is driven to destroyed below.
        long end = System.currentTimeMillis() + 30_000;
        while (!screen.get().isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("claiming the last reward closes the screen", screen.get().isFinishing());
        // The store intent was started from the claim activity, and its data names the reward's
        // target package.
        assertTrue(shadowOf(screen.get()).getNextStartedActivity().getDataString().contains("com.example.target"));
        // Robolectric does not advance the lifecycle after finish on its own; the test drives it
        // to destroyed before reading the callbacks.
        screen.pause().stop().destroy();
        // The claimed list with the one stored reward comes before closed.
        assertEquals(Collections.singletonList(new TormeraReward("reward-1")), await());
        assertEquals("closed", await());
        // reward-1 is now in the claimed list, and the unclaimed list is empty.
        assertEquals(new TormeraRewards(Collections.singletonList("reward-1"), Collections.emptyList()),
                TormeraAds.Companion.checkOfflineRewards());
        // The screen is over (state back to idle) and the claimed reward is not offered again.
        TormeraAds.Companion.presentOfflineRewardsScreen(game, listener);
        assertEquals(ClaimRewardError.Type.NO_UNCLAIMED_REWARDS, await());
    }

    @Test
    @Config(instrumentedPackages = "io.tormera.sdk.open")
    public void closeButtonClosesTheScreenWithoutClaiming() throws Exception {
        ActivityController<ClaimRewardActivity> screen = openScreenWithAReward();
        // The close button's ring runs while the screen waits (at once, animations off); then a tap closes it.
        long end = System.currentTimeMillis() + 10_000;
        // Clicks on every pass once the button is found, since it may appear only after its ring
        // has run. The loop ends when the activity finishes or after 10 s of real time.
        while (!screen.get().isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            if (ComposeTree.find(screen.get(), "closeButton_ClaimRewardScreen") != null) {
                ComposeTree.click(screen.get(), "closeButton_ClaimRewardScreen");
            }
        }
        assertTrue("the close button closes the screen", screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Closing without claiming still reports the claimed rewards, as an empty list, before
        // closed.
        assertEquals(Collections.emptyList(), await());
        assertEquals("closed", await());
        // reward-1 stays in the unclaimed list.
        assertEquals(new TormeraRewards(Collections.emptyList(), Collections.singletonList("reward-1")),
                TormeraAds.Companion.checkOfflineRewards());
    }

    @Test
    @Config(instrumentedPackages = "io.tormera.sdk.internal")
    public void screenIsRefusedBeforeInitializeWithoutRewardsOfflineAndDuringAnAd() throws Exception {
        // Before initialize, the refusal arrives through the listener as NOT_INITIALIZED, not as a
        // thrown exception.
        Activity early = Robolectric.buildActivity(Activity.class).setup().get();
        TormeraAds.Companion.presentOfflineRewardsScreen(early, listener);
        assertEquals(ClaimRewardError.Type.NOT_INITIALIZED, await());

        initialize();
        // Initialized, but no reward stored yet.
        TormeraAds.Companion.presentOfflineRewardsScreen(game, listener);
        assertEquals(ClaimRewardError.Type.NO_UNCLAIMED_REWARDS, await());

        storeReward("reward-1");
        // Offline is set up two ways: the active network info is cleared, and every registered
        // callback hears onLost. Code that reads either one then sees the loss.
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured before clearing, because onLost is given the network that was lost.
        android.net.Network network = cm.getActiveNetwork();
        shadowOf(cm).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        TormeraAds.Companion.presentOfflineRewardsScreen(game, listener);
        assertEquals(ClaimRewardError.Type.NO_CONNECTION, await());

        // A show in progress (its own listener is not this test's concern).
        TormeraAds.Companion.showRewarded(game, new ShowListener() {
            @Override public void onShowImpression(String id) {}
            @Override public void onUserEarnedReward(TormeraReward reward) {}
            @Override public void onUserPurchasedProducts(List<String> ids) {}
            @Override public void onShowCompleted() {}
            @Override public void onShowFailed(ShowError error) {}
        });
        // Presented while the rewarded show is in progress and the network is still lost; the
        // expected answer is AD_SHOWING.
        TormeraAds.Companion.presentOfflineRewardsScreen(game, listener);
        assertEquals(ClaimRewardError.Type.AD_SHOWING, await());
        // Each refused call produced exactly one callback, with nothing left queued.
        assertTrue(results.isEmpty());
        // None of the refusals changed the store: reward-1 is still unclaimed.
        assertEquals(new TormeraRewards(Collections.emptyList(), Collections.singletonList("reward-1")),
                TormeraAds.Companion.checkOfflineRewards());
    }
}
