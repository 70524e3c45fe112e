package com.lanrinex.mobile.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Unity game's part: a plain activity as the game's, the background callback printing every
 * JSON event, then setup, banners, an interstitial and a rewarded ad through PbUnityPlugin.
 * Run: mvn -q test -Dtest=PbUnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class PbUnityExample {

    @Test
    public void run() throws InterruptedException {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        PbUnityPlugin.setBackgroundCallback(event -> System.out.println("Unity <- " + event));
        PbUnityPlugin.setServerHost("http://127.0.0.1:8000");
        PbUnityPlugin.setAccountId("example-account");
        PbUnityPlugin.setCustomStatusEndpoint("http://127.0.0.1:8000/status");
        PbUnityPlugin.setExternalUserId("ids.example", "player-1");
        PbUnityPlugin.setAbTestFlag(1);
        PbUnityPlugin.initializeSdk();
        pump();

        System.out.println("-- banner at the bottom, then an MREC by ad unit at the top right");
        PbUnityPlugin.createBanner("example-banner", 0, "bottom_center");
        PbUnityPlugin.loadBanner();
        pump();
        PbUnityPlugin.showBanner();
        pump();
        PbUnityPlugin.createBannerAd("example-mrec", 1, "top_right");
        PbUnityPlugin.loadBannerAd("example-mrec");
        pump();
        PbUnityPlugin.showBannerAd("example-mrec");
        pump();
        PbUnityPlugin.destroyBanner();
        PbUnityPlugin.destroyBannerAd("example-mrec");

        System.out.println("-- interstitial: demand, ad, show; the player taps it, then closes it");
        PbUnityPlugin.createInterstitial("example-interstitial");
        PbUnityPlugin.fetchInterstitialDemand();
        pump();
        PbUnityPlugin.fetchInterstitialAd();
        pump();
        System.out.println("isInterstitialReady: " + PbUnityPlugin.isInterstitialReady());
        PbUnityPlugin.showInterstitial();
        pump();
        tapAndClose(game);

        System.out.println("-- rewarded: the same, and the reward");
        PbUnityPlugin.createRewardedAd("example-rewarded");
        PbUnityPlugin.fetchRewardedDemand();
        pump();
        PbUnityPlugin.fetchRewardedAd();
        pump();
        System.out.println("isRewardedAdReady: " + PbUnityPlugin.isRewardedAdReady());
        PbUnityPlugin.showRewardedAd();
        pump();
        tapAndClose(game);
    }

    /** The fullscreen ad is the last view in the game's content; its first child is the close square. */
    private static void tapAndClose(Activity game) throws InterruptedException {
        ViewGroup content = game.findViewById(android.R.id.content);
        ViewGroup ad = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ad.performClick();
        ad.getChildAt(0).performClick();
        pump();
    }

    /** Runs the game's main thread a while; the events come on the plug-in's own threads. */
    private static void pump() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }
}
