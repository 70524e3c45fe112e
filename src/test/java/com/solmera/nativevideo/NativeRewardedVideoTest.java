/*
 * Drives the native rewarded-video plug-in end to end under Robolectric: a local asset server
 * supplies the video, end card and icon, and every message the plug-in sends to the game lands in
 * a queue as "object.method json". Tests load through the static API, wait for event pairs with
 * expect, then check the ad folders under the cache dir's native_rewarded folder or build the
 * rewarded screen from the intent that show started. tearDown puts back the static receiver and
 * settings, destroys any shown screen and stops the server.
 */
package com.solmera.nativevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.appsflyer.unity.AppsFlyerAndroidWrapper;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Unity's part: a plain Activity as the game, the calls of Unity's C#, and the UnitySendMessage
 * answers. NativeRewardedVideo's cache is one per JVM, so each test uses its own ad type and ids.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeRewardedVideoTest {
    private static final String STORE = "market://details?id=example.game";

    /**
     * Thread-safe, so messages the plug-in sends from any thread can be polled here with a
     * timeout.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    private LocalAssetServer server;
    private Activity game;
    private ActivityController<RewardedVideoActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = new LocalAssetServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // Every message the plug-in sends is flattened into one string, the form expect compares
        // against.
        UnityPlayer.receiver = (go, method, message) -> events.add(go + "." + method + " " + message);
    }

    @After
    public void tearDown() {
        // The receiver and the plug-in settings below are statics, so each goes back to its
        // default here or it would carry into the next test.
        UnityPlayer.receiver = null;
        if (screen != null) {
            // Only showLoaded sets screen; the shown activity is taken through pause, stop and
            // destroy so it does not stay resumed.
            screen.pause().stop().destroy();
        }
        server.close();
        NativeRewardedVideo.setAdLabelText(null);
        NativeRewardedVideo.setEndCardFullscreenTapEnabled(true);
        NativeRewardedVideo.setSourceIdentifiers(null, null, null);
        AppsFlyerAndroidWrapper.calls.clear();
    }

    @Test
    public void loadDownloadsTheAssetsAndAnswersLoaded() throws Exception {
        // The first load downloads video, end card and icon and writes one ad folder holding those
        // three plus a metadata file.
        load("load-1", server.url("video.mp4"), null, "load");
        expect(event("loaded", null, "load-1"));
        File[] ads = adDirectories();
        assertEquals(1, ads.length);
        assertEquals(new HashSet<>(Arrays.asList("video.mp4", "endcard.png", "icon.png", "metadata.json")),
                new HashSet<>(Arrays.asList(ads[0].list())));

        // The same request again is answered from the cache at once, with no download.
        load("load-1", server.url("video.mp4"), null, "load");
        // Polled with no wait and no looper run, so the cache hit must have answered within load
        // itself.
        assertEquals("Game.OnAd " + event("loaded", null, "load-1"), events.poll());
        // One hit across both loads shows the second load made no request.
        assertEquals(1, server.hits("video.mp4"));
    }

    @Test
    public void loadFailsOnAnEmptyUrlAndOnAnHttpError() throws Exception {
        // A blank url fails before any request; the server's 404 surfaces as "HTTP 404"; neither
        // case leaves a folder.
        load("fail-1", " ", null, "fail");
        expect(event("load_failed", "Missing video url", "fail-1"));
        load("fail-2", server.url("missing.mp4"), null, "fail");
        expect(event("load_failed", "HTTP 404", "fail-2"));
        assertEquals(0, adDirectories().length);
    }

    @Test
    public void loadFailsWhenTheVideoDownloadTimesOut() throws Exception {
        // Takes the connection and never answers: the download's read times out after 30 s.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A backlog of 1 lets the client connect while nothing ever accepts or replies, so the
            // read blocks until its timeout.
            load("slow-1", "http://127.0.0.1:" + stalled.getLocalPort() + "/video.mp4", null, "slow");
            // Waits out the timeout on the real clock, since expect only advances the looper's
            // clock; this test takes over 30 s.
            Thread.sleep(30000);
            expect(event("load_failed", "Read timed out", "slow-1"));
        }
        assertEquals(0, adDirectories().length);
    }

    @Test
    public void hasCachedFindsAnAdByItsTypeAfterALoad() throws Exception {
        // Nothing of this type exists before the load, so the true below comes from this load.
        assertFalse(NativeRewardedVideo.hasCached(game, "cached"));
        load("cached-1", server.url("video.mp4"), "rewarded", "cached");
        expect(event("loaded", null, "cached-1"));
        assertTrue(NativeRewardedVideo.hasCached(game, "cached"));

        // An unknown creative falls back to the cached ad of the type, named with the requested id.
        NativeRewardedVideo.show(game, "other", 10, "Game", "OnAd", "cached");
        // Robolectric records the started intent on the game activity instead of launching it.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("other", intent.getStringExtra("creative_id"));
        // The video path lies in the only ad folder, so the fallback used the files cached for
        // type "cached".
        assertEquals(adDirectories()[0], new File(intent.getStringExtra("local_video")).getParentFile());
    }

    @Test
    public void showPlaysTheCachedVideoAndReportsShowSuccessCompletedClosed() throws Exception {
        RewardedVideoActivity activity = showLoaded("show-1", "show");
        RewardedAdUi ui = ui(activity);
        File video = new File(activity.getIntent().getStringExtra("local_video"));
        // The player was given the cached file's uri, not the remote url.
        assertEquals(Uri.fromFile(video),
                ui.playerView().getPlayer().getCurrentMediaItem().localConfiguration.uri);

        // No frame is rendered here: the first-frame timeouts fall back to the end card.
        expect(event("show_success", "first_frame_timeout_end_card_fallback", "show-1"));
        assertEquals(View.VISIBLE, ui.endCardView.getVisibility());
        expect(event("completed", null, "show-1"));
        // After completion the circle control is in close mode; the click below sends closed and
        // finishes the screen.
        assertTrue(ui.circleView.isCloseMode());
        assertNotNull(ui.endCardView.getDrawable());
        assertNotNull(ui.gameIcon.getDrawable());
        ui.circleView.performClick();
        expect(event("closed", null, "show-1"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showWithNothingCachedSendsShowFailedAndError() throws Exception {
        NativeRewardedVideo.show(game, "none-1", 10, "Game", "OnAd", "none");
        // The text names both the id and the type looked up; it goes out as show_failed and then
        // as error, and no activity starts.
        String message = "No valid local cached video for creativeId=none-1 adType=none";
        expect(event("show_failed", message, "none-1"));
        expect(event("error", message, "none-1"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void downloadOpensTheStoreThroughAttributionWithTheSourceIdentifiers() throws Exception {
        // Marks the active network as having internet and validated; without this the tap shows
        // the offline dialog, as the next test checks.
        ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // Passed as project, auth, analytics; the parameters below show project-7 lands in
        // af_sub3, auth-7 in af_sub1 and analytics-7 in af_sub2.
        NativeRewardedVideo.setSourceIdentifiers("project-7", "auth-7", "analytics-7");

        ui(showLoaded("store-1", "store")).downloadPanel.performClick();
        expect(event("download_clicked", null, "store-1"));
        assertEquals(1, AppsFlyerAndroidWrapper.calls.size());
        AppsFlyerAndroidWrapper.StoreOpen call = AppsFlyerAndroidWrapper.calls.get(0);
        assertEquals(STORE, call.storeTarget);
        // The campaign "spring" is the one the load helper passes, carried through the cache to
        // the click.
        assertEquals("spring", call.campaign);
        assertEquals(Map.of("creative_id", "store-1", "af_sub1", "auth-7", "af_sub2", "analytics-7",
                "af_sub3", "project-7"), call.parameters);
    }

    @Test
    public void downloadWhileOfflineShowsTheOfflineDialog() throws Exception {
        // No network capabilities are set here, so the same tap is taken as offline.
        ui(showLoaded("offline-1", "offline")).downloadPanel.performClick();
        expect(event("download_clicked", null, "offline-1"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please check your internet connection and try again.",
                shadowOf(dialog).getMessage().toString());
        // Offline, the tap still reports download_clicked but makes no attribution call.
        assertTrue(AppsFlyerAndroidWrapper.calls.isEmpty());
    }

    @Test
    public void labelAndEndCardTapSettingsReachTheNextShow() throws Exception {
        // Read at show time: the bracketed marker is stripped from the label, which is trimmed and
        // shown after a prefix, and the marker sets the texture-view fallback extra on the intent.
        NativeRewardedVideo.setAdLabelText("  Promo [debug_force_texture_fallback] ");
        NativeRewardedVideo.setEndCardFullscreenTapEnabled(false);
        RewardedVideoActivity activity = showLoaded("settings-1", "settings");
        assertEquals("\u24d8 Promo", ui(activity).adByLabel.getText().toString());
        assertTrue(activity.getIntent().getBooleanExtra("debug_force_texture_view_fallback", false));
        // With fullscreen taps off the end card gets no click listener at all.
        assertFalse(ui(activity).endCardView.hasOnClickListeners());
    }

    @Test
    public void diskCacheSurvivesANewProcessAndKeepsTwoAdsPerKey() throws Exception {
        // Each load is one second later on the shadow clock, so the three ads of the same format
        // and type differ in time.
        for (String id : new String[] {"disk-1", "disk-2", "disk-3"}) {
            load(id, server.url("video.mp4"), "interstitial", "disk");
            expect(event("loaded", null, id));
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        // A folder with no ad files in it, to check that warming up deletes entries it cannot
        // read.
        File broken = new File(new File(game.getCacheDir(), "native_rewarded"), "broken");
        assertTrue(broken.mkdirs());
        // Three loads of one key keep two ad folders, plus the broken one: 3.
        assertEquals(3, adDirectories().length);

        // A fresh cache object knows only what warmUp reads back from disk, as a new process
        // would.
        RewardedAdCache restarted = new RewardedAdCache();
        restarted.warmUp(game);
        assertFalse(broken.exists());
        // Asked by type alone the newest ad, disk-3, comes back; disk-1 was evicted by the third
        // load.
        assertEquals("disk-3", restarted.getCachedAd(null, "disk").creativeId);
        assertNotNull(restarted.getCachedAd("disk-2", null));
        assertNull(restarted.getCachedAd("disk-1", null));

        // The next load of the key evicts the oldest ad, not the newest.
        LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
        // Only the id, the video url and the last two fields are set; the last two carry format
        // and type in the same order as the load helper.
        restarted.preload(game, new LoadRequest("disk-4", server.url("video.mp4"), null, null, null, null,
                null, null, null, null, null, null, "interstitial", "disk"), new RewardedAdCache.Callback() {
                    @Override
                    public void onLoaded(CachedAd ad) {
                        answers.add("loaded");
                    }

                    @Override
                    public void onFailed(String message) {
                        answers.add(message);
                    }
                });
        // The callback is awaited through a queue with a ten-second wait instead of running the
        // looper.
        assertEquals("loaded", answers.poll(10, TimeUnit.SECONDS));
        assertNotNull(restarted.getCachedAd("disk-3", null));
        assertNull(restarted.getCachedAd("disk-2", null));
        // disk-3 and disk-4 remain and the broken folder is already gone, so the count is 2.
        assertEquals(2, adDirectories().length);
    }

    /**
     * Every load shares the callback pair Game.OnAd, the server's end card and icon, the store
     * url, the game name and the campaign "spring".
     */
    private void load(String creativeId, String videoUrl, String adFormat, String adType) {
        NativeRewardedVideo.load(game, creativeId, videoUrl, "Game", "OnAd", server.url("endcard.png"),
                server.url("icon.png"), STORE, "Example Game", null, null, null, "spring", adFormat, adType);
    }

    /**
     * Loads, waits for loaded, shows, then builds the rewarded activity from the started intent
     * and keeps its controller in screen so tearDown can destroy it.
     */
    private RewardedVideoActivity showLoaded(String creativeId, String adType) throws Exception {
        load(creativeId, server.url("video.mp4"), null, adType);
        expect(event("loaded", null, creativeId));
        NativeRewardedVideo.show(game, creativeId, 10, "Game", "OnAd", adType);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(RewardedVideoActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(RewardedVideoActivity.class, intent).setup();
        return screen.get();
    }

    /**
     * The activity's ui field is private; reflection reads it so tests can reach its views.
     */
    private static RewardedAdUi ui(RewardedVideoActivity activity) throws Exception {
        Field field = RewardedVideoActivity.class.getDeclaredField("ui");
        field.setAccessible(true);
        return (RewardedAdUi) field.get(activity);
    }

    private File[] adDirectories() {
        // listFiles gives null when the folder was never created, as before any load.
        File[] dirs = new File(game.getCacheDir(), "native_rewarded").listFiles();
        return dirs == null ? new File[0] : dirs;
    }

    /**
     * Builds the exact text the plug-in sends, keys in the order type, message, creativeId, with
     * message left out when null; for example event("loaded", null, "x") gives
     * {"type":"loaded","creativeId":"x"}. Comparison is by string, so key order matters.
     */
    private static String event(String type, String message, String creativeId) {
        return "{\"type\":\"" + type + "\"" + (message == null ? "" : ",\"message\":\"" + message + "\"")
                + ",\"creativeId\":\"" + creativeId + "\"}";
    }

    /** Each event goes to the caller's pair, then to the default pair. */
    private void expect(String json) throws InterruptedException {
        // Checked strictly in order: the next two messages must be exactly this pair, so any other
        // message in between fails.
        assertEquals("Game.OnAd " + json, next());
        assertEquals("NativeRewardedVideoListener.OnNativeRewardedEvent " + json, next());
    }

    /** Waits for the next event, running the main looper (and its clock) meanwhile. */
    private String next() throws InterruptedException {
        // Up to 300 rounds of a 50 ms poll and a 100 ms looper run: about 15 s of real time and 30
        // s of looper time before giving up.
        for (int i = 0; i < 300; i++) {
            String event = events.poll(50, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("no event");
    }
}
