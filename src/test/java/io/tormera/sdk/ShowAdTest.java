package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static io.tormera.sdk.ComposeTree.dump;
import static io.tormera.sdk.ComposeTree.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import androidx.compose.ui.platform.AndroidUiDispatcher;
import androidx.startup.InitializationProvider;
import backend.tormera.AdServerStandIn;
import io.tormera.sdk.open.ads.AdActivity;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Issue 8: rewarded and interstitial ads shown through TormeraAds, played in AdActivity against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShowAdTest {
    private static final String KEY = "0123456789abcdef";
    private final AdServerStandIn server;
    private final List<String> got = new CopyOnWriteArrayList<>();
    private final ShowListener listener = new ShowListener() {
        public void onShowImpression(String impressionId) { got.add("impression"); }
        public void onShowPlaybackEvent(PlaybackEvent event) { got.add(event.name()); }
        public void onUserEarnedReward(TormeraReward reward) { got.add("reward"); }
        public void onUserPurchasedProducts(List<String> productIds) { got.add("purchased"); }
        public void onShowCompleted() { got.add("completed"); }
        public void onShowFailed(ShowError error) { got.add("failed " + error.getType()); }
    };
    private Activity game;

    public ShowAdTest() throws Exception {
        server = new AdServerStandIn().allow(KEY, "and.matchgames.zenblossom");
        System.setProperty("tormera.backend.url", server.baseUrl());
        // A new application per test, as in InitializeTest: the locator forgets what it built for the last one.
        InitializeTest.forgetProcess();
    }

    /**
     * Compose keeps one main-thread dispatcher per JVM, bound to the Choreographer of the first test;
     * Robolectric makes a new one per test, so later tests would get no frames (no recomposition).
     */
    @Before
    public void freshComposeDispatcher() throws Exception {
        // Frames only when the test moves the clock: the screens' endless animations would keep idle() running.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Object main = AndroidUiDispatcher.Companion.getMain().get(kotlin.coroutines.ContinuationInterceptor.Key);
        set(AndroidUiDispatcher.class, main, "choreographer", android.view.Choreographer.getInstance());
        set(AndroidUiDispatcher.class, main, "scheduledTrampolineDispatch", false);
        set(AndroidUiDispatcher.class, main, "scheduledFrameDispatch", false);
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    @After
    public void tearDown() {
        TormeraAds.Companion.cleanup();
        server.stop();
        System.clearProperty("tormera.backend.url");
    }

    /** Runs the main looper (virtual clock) and the IO threads until the condition holds (30 s real at most). */
    static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private void initialize() throws Exception {
        Robolectric.setupContentProvider(InitializationProvider.class, "and.matchgames.zenblossom.androidx-startup");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // A device always has one; the click and show analytics read it.
        android.provider.Settings.Secure.putString(game.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        TormeraAds.Companion.initialize(game, KEY, new InitializationListener() {
            public void onInitialized() { got.add("initialized"); }
            public void onInitializationFailed(InitError error) { got.add("init failed " + error.getType()); }
        });
        until(() -> !got.isEmpty());
        assertEquals("initialized", got.remove(0));
    }

    /** The stand-in's asset is no real video: the player is told its length. */
    private void videoOf(int millis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(game.getFilesDir(), "tormera/ad-1/ad-1.mp4").getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** Shows the ad as the game does and starts the AdActivity the SDK asked for, its video surface created. */
    private ActivityController<AdActivity> show(boolean rewarded) throws Exception {
        if (rewarded) TormeraAds.Companion.showRewarded(game, listener);
        else TormeraAds.Companion.showInterstitial(game, listener);
        return open(game);
    }

    /** Starts the AdActivity the SDK asked the game's activity for, with its video surface created (the game example uses it too). */
    static ActivityController<AdActivity> open(Activity game) throws Exception {
        until(() -> shadowOf(game).peekNextStartedActivity() != null);
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        controller.get().onWindowFocusChanged(true);
        until(() -> find(controller.get(), "adFullscreenArea_AdActivity") != null);
        SurfaceView surface = view(controller.get().getWindow().getDecorView(), SurfaceView.class);
        for (android.view.SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        return controller;
    }

    private static <T extends View> T view(View root, Class<T> type) {
        List<View> all = new ArrayList<>();
        ComposeTree.collect(root, all);
        return all.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /** Clicks as ComposeTree does, then runs the frames the click launches. */
    static void click(Activity activity, String tagOrText) {
        ComposeTree.click(activity, tagOrText);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void rewardedPlaysToTheEndEarnsTheRewardAndCompletesWhenClosed() throws Exception {
        server.trackerLimit = 1; // analytics sent event by event
        initialize();
        videoOf(15_000);
        ActivityController<AdActivity> ad = show(true);
        System.out.println("AdActivity playing: " + "\n" + dump(ad.get()));
        until(() -> find(ad.get(), "endScreenCloseButton_AdActivity") != null);
        System.out.println("AdActivity end screen: " + "\n" + dump(ad.get()));
        assertEquals(List.of("impression", "START", "FIRST_QUARTILE", "MIDPOINT", "THIRD_QUARTILE"), got);
        click(ad.get(), "endScreenCloseButton_AdActivity");
        assertTrue(ad.get().isFinishing());
        ad.pause().stop().destroy();
        until(() -> got.contains("completed"));
        assertEquals(List.of("reward", "completed"), got.subList(5, got.size()));
        // The show's trackers and analytics events reach the ad server.
        until(() -> server.trackerCalls.size() > 1 && server.analyticsBodies.stream().anyMatch(b -> b.contains("playback_third_quartile")));
        assertEquals(List.of("/track/impression?ad=ad-1", "/track/start?ad=ad-1"), server.trackerCalls);
        assertTrue(server.analyticsBodies.stream().anyMatch(b -> b.contains("show_impression")));
    }

    /** A reward is earned by watching to the end: closing early through the "lose reward" dialog gives none. */
    @Test
    public void rewardedClosedEarlyEarnsNoReward() throws Exception {
        initialize();
        videoOf(600_000);
        ActivityController<AdActivity> ad = show(true);
        until(() -> find(ad.get(), "playbackSkipButton_AdActivity") != null);
        click(ad.get(), "playbackSkipButton_AdActivity");
        until(() -> find(ad.get(), "Close and lose reward") != null);
        System.out.println("AdActivity lose-reward dialog: " + "\n" + dump(ad.get()));
        click(ad.get(), "Close and lose reward");
        assertTrue(ad.get().isFinishing());
        ad.pause().stop().destroy();
        until(() -> got.contains("completed"));
        assertTrue(got.toString(), !got.contains("reward"));
    }

    @Test
    public void interstitialSkipsWhenItsSettingsAllowAndCompletesWithoutReward() throws Exception {
        initialize();
        videoOf(600_000);
        ActivityController<AdActivity> ad = show(false);
        until(() -> find(ad.get(), "playbackSkipButton_AdActivity") != null);
        click(ad.get(), "playbackSkipButton_AdActivity");
        assertTrue(ad.get().isFinishing());
        ad.pause().stop().destroy();
        until(() -> got.contains("completed"));
        assertEquals(List.of("impression", "START", "completed"), got);
    }

    /** Mute, the info button's privacy prompt and BrowserActivity, the end screen's install button and the store. */
    @Test
    public void muteInfoAndInstallButtonsReachThePlayerTheBrowserAndTheStore() throws Exception {
        initialize();
        videoOf(15_000);
        ActivityController<AdActivity> ad = show(true);
        until(() -> got.contains("START"));
        click(ad.get(), "playbackUnmuteButton_AdActivity");
        assertTrue(find(ad.get(), "playbackMuteButton_AdActivity") != null);

        click(ad.get(), "playbackInfoButton_AdActivity");
        System.out.println("AdActivity privacy prompt: " + "\n" + dump(ad.get()));
        click(ad.get(), "privacy policy");
        Intent browser = shadowOf(ad.get()).getNextStartedActivity();
        assertEquals("about:blank", browser.getStringExtra("BROWSER_URL_EXTRA"));
        ad.get().onWindowFocusChanged(false);
        Activity page = Robolectric.buildActivity(io.tormera.sdk.open.ads.BrowserActivity.class, browser).setup().get();
        until(() -> view(page.getWindow().getDecorView(), android.webkit.WebView.class) != null);
        assertEquals("about:blank", shadowOf(view(page.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());
        System.out.println("BrowserActivity: a WebView on about:blank under the close button");
        page.finish();
        until(() -> find(ad.get(), "OK") == null);
        ad.get().onWindowFocusChanged(true);

        until(() -> find(ad.get(), "endScreenInstallButton_AdActivity") != null);
        click(ad.get(), "endScreenInstallButton_AdActivity");
        until(() -> shadowOf(ad.get()).peekNextStartedActivity() != null);
        Intent store = shadowOf(ad.get()).getNextStartedActivity();
        assertTrue(String.valueOf(store), String.valueOf(store.getData()).contains("com.example.target"));
    }

    /** With the manifest's auto app sheet on, the app's store page opens in a sheet over the ad; a tap on it runs the store flow. */
    @Test
    @SuppressWarnings("unchecked")
    public void appSheetOpensTheStorePageAndItsTapRunsTheStoreFlow() throws Exception {
        server.autoAppSheet = true;
        initialize();
        java.lang.reflect.Field cache = AppSheetManager.class.getDeclaredField("cache");
        cache.setAccessible(true);
        java.util.Map<String, AppSheetManager.Item> sheets = (java.util.Map<String, AppSheetManager.Item>) cache.get(TormeraAds.Companion.getController$zenblossom_ads().appSheetDisplayController);
        until(() -> sheets.containsKey("com.example.target") && ((DefaultAppSheet) sheets.get("com.example.target").getAppSheet()).webView != null);
        android.webkit.WebView page = ((DefaultAppSheet) sheets.get("com.example.target").getAppSheet()).webView;
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("com.example.target"));
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        videoOf(15_000);
        ActivityController<AdActivity> ad = show(true);
        until(() -> view(ad.get().getWindow().getDecorView(), android.webkit.WebView.class) == page);
        System.out.println("AdActivity app sheet: " + "\n" + dump(ad.get()) + " over the store page " + shadowOf(page).getLastLoadedUrl());
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, action, 10, 10, 0));
        }
        until(() -> shadowOf(ad.get()).peekNextStartedActivity() != null);
        assertTrue(String.valueOf(shadowOf(ad.get()).peekNextStartedActivity().getData()).contains("com.example.target"));
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        Robolectric.setupContentProvider(InitializationProvider.class, "and.matchgames.zenblossom.androidx-startup");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        TormeraAds.Companion.showRewarded(game, listener);
        until(() -> !got.isEmpty());
        assertEquals("failed NOT_INITIALIZED", got.remove(0));

        initialize();
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(game.getFilesDir(), "tormera/ad-1/ad-1.mp4").getPath()), new java.io.IOException("no such file"));
        ActivityController<AdActivity> ad = show(true);
        TormeraAds.Companion.showInterstitial(game, listener);
        until(() -> ad.get().isFinishing() && got.size() > 1);
        // The media error closes the activity; the listener gets the generic error, the analytics the cause.
        ad.pause().stop().destroy();
        until(() -> got.size() > 2);
        assertEquals(List.of("impression", "failed ALREADY_SHOWING", "failed ERROR_WHILE_SHOWING"), got);

        got.clear();
        SessionHostNamesKt.adStore(TormeraSdk.INSTANCE.getSessionHost(game)).clear();
        TormeraAds.Companion.showRewarded(game, listener);
        until(() -> !got.isEmpty());
        assertEquals(List.of("failed NO_AD_AVAILABLE"), got);
    }
}
