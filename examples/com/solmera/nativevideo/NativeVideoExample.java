/*
 * Plays Unity's side of the native rewarded-video plug-in. It installs a UnityPlayer.receiver that
 * prints and queues each message, makes a plain activity current and online, then loads one ad
 * whose files come from a LocalAssetServer. Showing the ad records an activity intent, which the
 * code builds into a RewardedVideoActivity itself. It then pumps the main looper until a
 * "completed" message arrives and clicks the download area and the countdown close view. The
 * receiver is cleared in finally so later runs do not deliver into this queue.
 */
package com.solmera.nativevideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.appsflyer.unity.AppsFlyerAndroidWrapper;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The Unity game's part, under Robolectric: a plain Activity as the game's activity, set as
 * UnityPlayer.currentActivity, calls NativeRewardedVideo as Unity's C# does and prints every
 * UnitySendMessage it receives. Video, end card and icon come from a local server on 127.0.0.1.
 * Run: mvn -q test -Dtest=NativeVideoExample
 */
@RunWith(RobolectricTestRunner.class)
public class NativeVideoExample {
    /**
     * The GameObject and method names handed to both load and show; the receiver prints them as
     * "go.method".
     */
    private static final String GO = "NativeRewardedVideoListener";
    private static final String METHOD = "OnNativeRewardedEvent";

    @Test
    public void loadAndShowOneAd() throws Exception {
        // A blocking queue supports the timed poll below and the stream scan in the completion
        // loop.
        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        UnityPlayer.receiver = (go, method, message) -> {
            System.out.println("Unity <- " + go + "." + method + " " + message);
            received.add(message);
        };
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // Without this, the shadow ConnectivityManager reports no internet capability for the
        // active network.
        goOnline(game);

        // try-with-resources closes the asset server after the show, even if a step throws.
        try (LocalAssetServer server = new LocalAssetServer()) {
            NativeRewardedVideo.setSourceIdentifiers("project-1", "auth-1", "analytics-1");
            // hasCached is printed before and after the load, with the same "video" tag that load
            // and show receive.
            System.out.println("Game: hasCached(video) = " + NativeRewardedVideo.hasCached(game, "video"));
            System.out.println("Game: load promo-1");
            // Video, end card and icon URLs all point at the local server; the three nulls are
            // passed as they stand.
            NativeRewardedVideo.load(game, "promo-1", server.url("video.mp4"), GO, METHOD,
                    server.url("endcard.png"), server.url("icon.png"), "market://details?id=example.game",
                    "Example Game", null, null, null, "spring", "rewarded", "video");
            // Waits up to 15 s for the first message. poll removes it, so the completion scan
            // below sees only later messages, and a timeout just continues.
            received.poll(15, TimeUnit.SECONDS);
            System.out.println("Game: hasCached(video) = " + NativeRewardedVideo.hasCached(game, "video"));

            System.out.println("Game: show promo-1, close after 5 s");
            // In Robolectric, show records the started activity instead of launching it; the next
            // line fetches that intent.
            NativeRewardedVideo.show(game, "promo-1", 5, GO, METHOD, "video");
            Intent started = shadowOf(game).getNextStartedActivity();
            // The screen is built and set up from the exact intent show produced, so it sees the
            // same extras.
            ActivityController<RewardedVideoActivity> screen =
                    Robolectric.buildActivity(RewardedVideoActivity.class, started).setup();
            // Runs the main looper (and its clock) until the ad can be closed.
            for (int i = 0; i < 300 && received.stream().noneMatch(m -> m.contains("\"completed\"")); i++) {
                // Each pass sleeps 50 ms of real time and then advances the virtual clock by 100
                // ms. At most 300 passes give 30 s of virtual time.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }

            // The first child of the content view is the screen's root layout, which holds the
            // controls searched below.
            ViewGroup root = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
            // The download control is reached as the grandparent of the view tagged "game_icon",
            // and that grandparent receives the click.
            System.out.println("Player: taps Download");
            ((View) root.findViewWithTag("game_icon").getParent().getParent()).performClick();
            // The attribution wrapper's recorded calls are printed after the click, showing what
            // the download tap reported.
            AppsFlyerAndroidWrapper.calls.forEach(call -> System.out.println("Attribution <- " + call));
            System.out.println("Player: taps the close button");
            // Only direct children of the root are checked, and every CircleCountdownView among
            // them is clicked.
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getChildAt(i) instanceof CircleCountdownView) {
                    root.getChildAt(i).performClick();
                }
            }
            // Takes the ad screen through pause, stop and destroy, as closing it would.
            screen.pause().stop().destroy();
        } finally {
            // The receiver is static, so it is cleared here whether the steps above passed or
            // threw.
            UnityPlayer.receiver = null;
        }
    }

    private static void goOnline(Activity game) {
        // The active network's capabilities are replaced with ones that declare internet access
        // and validation.
        ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }
}
