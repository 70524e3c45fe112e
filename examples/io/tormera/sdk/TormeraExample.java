package io.tormera.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import androidx.startup.InitializationProvider;
import backend.tormera.AdServerStandIn;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import io.tormera.sdk.open.ads.AdActivity;
import java.io.File;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The game's part, under Robolectric: a plain Activity as the game's activity calls TormeraAds as
 * the game does and prints every listener callback. The ad server is the local stand-in on
 * 127.0.0.1, reached through the setting tormera.backend.url.
 * Run: mvn -q test -Dtest=TormeraExample
 */
@RunWith(RobolectricTestRunner.class)
public class TormeraExample {
    private static final String KEY = "0123456789abcdef";
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

    private void print(String callback) {
        System.out.println("Game <- " + callback);
        received.add(callback);
    }

    /** Runs the main looper until a callback arrives (30 s at most). */
    private String await() throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String next = received.poll(50, TimeUnit.MILLISECONDS);
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void game() throws Exception {
        AdServerStandIn server = new AdServerStandIn().allow(KEY, "and.matchgames.zenblossom");
        System.setProperty("tormera.backend.url", server.baseUrl());
        try {
            Robolectric.setupContentProvider(InitializationProvider.class, "and.matchgames.zenblossom.androidx-startup");
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();

            System.out.println("Game: initialize");
            TormeraAds.Companion.initialize(game, KEY, new InitializationListener() {
                @Override
                public void onInitialized() {
                    print("onInitialized");
                }

                @Override
                public void onInitializationFailed(InitError error) {
                    print("onInitializationFailed " + error.getType());
                }
            });
            await();

            // issue 7: a network observer, the settings, the offline rewards
            System.out.println("Game: registerNetworkObserver");
            TormeraAds.Companion.registerNetworkObserver(game, status -> print("onNetworkChange " + status));
            await();
            System.out.println("Game: settings userIdentifier=player-1, doNotSell=false, hasUserConsent=true");
            TormeraSettings settings = TormeraAds.Companion.getSettings();
            settings.getSdk().setUserIdentifier("player-1");
            settings.getPrivacy().setDoNotSell(false);
            settings.getPrivacy().setHasUserConsent(true);
            System.out.println("Game: checkOfflineRewards");
            System.out.println("Game <- " + TormeraAds.Companion.checkOfflineRewards());
            // issue 8: a rewarded ad watched to the end and closed, then an interstitial skipped
            ShadowChoreographer.setPaused(true); // frames only as the clock moves: the screens animate endlessly
            String video = new File(game.getFilesDir(), "tormera/ad-1/ad-1.mp4").getPath();
            ShowListener shows = new ShowListener() {
                public void onShowImpression(String impressionId) { print("onShowImpression " + impressionId); }
                public void onShowPlaybackEvent(PlaybackEvent event) { print("onShowPlaybackEvent " + event); }
                public void onUserEarnedReward(TormeraReward reward) { print("onUserEarnedReward " + reward.getId()); }
                public void onUserPurchasedProducts(java.util.List<String> ids) { print("onUserPurchasedProducts " + ids); }
                public void onShowCompleted() { print("onShowCompleted"); }
                public void onShowFailed(ShowError error) { print("onShowFailed " + error.getType()); }
            };
            for (String format : new String[] {"rewarded", "interstitial"}) {
                // The stand-in's asset is no real video: the player is told its length (a long one for the skip).
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(format.equals("rewarded") ? 15_000 : 600_000, 0));
                System.out.println("Game: show " + format);
                if (format.equals("rewarded")) TormeraAds.Companion.showRewarded(game, shows);
                else TormeraAds.Companion.showInterstitial(game, shows);
                ActivityController<AdActivity> ad = ShowAdTest.open(game);
                String button = format.equals("rewarded") ? "endScreenCloseButton_AdActivity" : "playbackSkipButton_AdActivity";
                ShowAdTest.until(() -> ShowAdTest.find(ad.get(), button) != null);
                System.out.println("Player: taps " + button + " on " + ShowAdTest.screen(ad.get()));
                ShowAdTest.click(ad.get(), button);
                ad.pause().stop().destroy();
                for (String c = await(); c != null && !c.equals("onShowCompleted"); c = await()) { }
            }
        } finally {
            TormeraAds.Companion.cleanup();
            server.stop();
            System.clearProperty("tormera.backend.url");
        }
    }
}
