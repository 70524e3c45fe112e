/*
 * Drives the ads SDK end to end under Robolectric against a local ad server, whose base URL is
 * published in the system property tormera.backend.url before any SDK call. Every listener
 * callback goes through print into the received queue, and await pumps the main looper until one
 * arrives, so each step waits for the SDK's answer. The steps run in order: initialization, a
 * network observer, privacy settings, a rewarded and an interstitial show, a banner, the offline
 * rewards screen, and a second session with a purchase offer. Activities the SDK starts are built
 * here from their recorded intents. The finally block cleans up the SDK, stops the server and
 * clears the property.
 */
package io.tormera.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.startup.InitializationProvider;
import backend.tormera.AdServerStandIn;
import java.time.Duration;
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
    /**
     * The same key is registered with the server through allow and passed to both initialize
     * calls.
     */
    private static final String KEY = "0123456789abcdef";
    /**
     * print fills this queue and await drains it, so each callback is consumed exactly once.
     */
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

    private void print(String callback) {
        System.out.println("Game <- " + callback);
        received.add(callback);
    }

    /** Runs the main looper until a callback arrives (30 s at most). */
    private String await() throws InterruptedException {
        // Up to 600 rounds of a 50 ms poll give about 30 s. Each round first runs the main
        // looper's due tasks, since callbacks may be posted there. On timeout the method returns
        // null, which most callers ignore.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String next = received.poll(50, TimeUnit.MILLISECONDS);
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /** One line per view: class, id, visibility, bounds and text. */
    private static void printTree(View view, String indent) {
        // Views without an id print none. An id is shown by its resource entry name, such as
        // get_fl.
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // The format is class name, optional id, "(hidden)" for any visibility other than VISIBLE,
        // then "[left,top widthxheight]" and the quoted text for TextViews.
        System.out.println(indent + view.getClass().getSimpleName() + id + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)")
                + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]" + text);
        // Children print recursively, each level indented two more spaces.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTree(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void game() throws Exception {
        // The server accepts this key for the package name, and the same name prefixes the startup
        // provider's authority below.
        AdServerStandIn server = new AdServerStandIn().allow(KEY, "and.matchgames.zenblossom");
        // The property must be set before initialization so the SDK reaches the local server;
        // finally clears it.
        System.setProperty("tormera.backend.url", server.baseUrl());
        try {
            // Runs the androidx startup initializers, as the manifest's provider would at app
            // launch, under the authority "<package>.androidx-startup".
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
            // Waits for exactly one of the two initialization callbacks.
            await();

            // A network observer, the settings, the offline rewards
            System.out.println("Game: registerNetworkObserver");
            // The await after registration consumes the observer's first status report, if one
            // comes within the timeout.
            TormeraAds.Companion.registerNetworkObserver(game, status -> print("onNetworkChange " + status));
            await();
            System.out.println("Game: settings userIdentifier=player-1, doNotSell=false, hasUserConsent=true");
            // The settings are changed after initialization and before any show, so the shows
            // below run with this user id and consent.
            TormeraSettings settings = TormeraAds.Companion.getSettings();
            settings.getSdk().setUserIdentifier("player-1");
            settings.getPrivacy().setDoNotSell(false);
            settings.getPrivacy().setHasUserConsent(true);
            System.out.println("Game: checkOfflineRewards");
            // checkOfflineRewards returns its result directly, so it is printed here rather than
            // through the queue.
            System.out.println("Game <- " + TormeraAds.Companion.checkOfflineRewards());
            // A rewarded ad watched to the end and closed, then an interstitial skipped
            // Animations off (the device setting, as in the offline rewards block): Compose reads it once, at its first screen.
            Settings.Global.putFloat(game.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
            // With the choreographer paused, frames advance only when the virtual clock moves, so
            // endless animations cannot keep the looper busy.
            ShadowChoreographer.setPaused(true); // frames only as the clock moves: the screens animate endlessly
            ShowListener shows = new ShowListener() {
                public void onShowImpression(String impressionId) { print("onShowImpression " + impressionId); }
                public void onShowPlaybackEvent(PlaybackEvent event) { print("onShowPlaybackEvent " + event); }
                public void onUserEarnedReward(TormeraReward reward) { print("onUserEarnedReward " + reward.getId()); }
                public void onUserPurchasedProducts(java.util.List<String> ids) { print("onUserPurchasedProducts " + ids); }
                public void onShowCompleted() { print("onShowCompleted"); }
                public void onShowFailed(ShowError error) { print("onShowFailed " + error.getType()); }
            };
            // Each format runs the same sequence; only the video length, the show call and the
            // button to tap differ.
            for (String format : new String[] {"rewarded", "interstitial"}) {
                // The stand-in's asset is no real video: the player is told its length (a long one for the skip).
                for (String video : new String[] {"ad-1/ad-1.mp4", "ad-2/ad-2.mp4"}) {
                    // The media info must be registered before the show so the player reads these
                    // lengths. Rewarded videos last 15 s, so playback reaches its end screen;
                    // interstitial videos last 600 s, so only the skip button ends them. Both
                    // asset paths under the files directory are covered.
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(game.getFilesDir(), "tormera/" + video).getPath()),
                            new ShadowMediaPlayer.MediaInfo(format.equals("rewarded") ? 15_000 : 600_000, 0));
                }
                System.out.println("Game: show " + format);
                if (format.equals("rewarded")) TormeraAds.Companion.showRewarded(game, shows);
                else TormeraAds.Companion.showInterstitial(game, shows);
                // ShowAdTest.open builds the AdActivity controller for the show just started.
                ActivityController<AdActivity> ad = ShowAdTest.open(game);
                // Rewarded waits for the end-screen close button, and interstitial taps skip
                // during playback.
                String button = format.equals("rewarded") ? "endScreenCloseButton_AdActivity" : "playbackSkipButton_AdActivity";
                // Blocks until a Compose node with the chosen tag exists, then dumps the semantics
                // tree before tapping.
                ShowAdTest.until(() -> ComposeTree.find(ad.get(), button) != null);
                System.out.print("Screen (semantics):\n" + ComposeTree.dump(ad.get()));
                System.out.println("Player: taps " + button);
                ShowAdTest.click(ad.get(), button);
                ad.pause().stop().destroy();
                // Drains impression, playback and reward callbacks until onShowCompleted or a
                // timeout, so the next format starts from its own callbacks.
                for (String c = await(); c != null && !c.equals("onShowCompleted"); c = await()) { }
            }
            // Frames resume for the banner, which uses classic views.
            ShadowChoreographer.setPaused(false);

            // A banner (createBanner -> TormeraAdView) shows an app, rotates, takes a click
            // The device's Android id, which the click's analytics read (Robolectric's is null).
            Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
            System.out.println("Game: createBanner, add it to the screen, show");
            // The banner listener reports only failures and impressions.
            TormeraAdView banner = TormeraAds.Companion.createBanner(game, new AdViewListener() {
                @Override
                public void onShowFailed(ShowError error) {
                    print("banner onShowFailed " + error.getType());
                }

                @Override
                public void onShowImpression(String impressionId) {
                    print("banner onShowImpression " + impressionId);
                }
            });
            ((ViewGroup) game.findViewById(android.R.id.content)).addView(banner);
            // show is called after the banner is attached to the content view.
            banner.show(game);
            // Waits for the first banner callback, an impression or a failure.
            await();
            printTree(banner, "Screen: ");
            System.out.println("Game: 20 s later (banner_ad_roller_timeout_seconds, default 20)");
            // Advances the virtual clock 20 s for the banner's rotation, and the await picks up
            // the callback it triggers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            await();
            System.out.println("Player: taps the banner's button");
            // The click goes to the view with id get_fl inside the banner.
            banner.findViewById(R.id.get_fl).performClick();
            Intent store = null;
            // Polls up to 600 times, idling the looper and sleeping 50 ms, until the click has
            // started an activity. The intent's data URI is printed as the store link.
            for (int i = 0; i < 600 && store == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                store = shadowOf(game).getNextStartedActivity();
                Thread.sleep(50);
            }
            System.out.println("Game -> " + (store == null ? "no store opened" : "store opened: " + store.getData()));
            System.out.println("Game: hide, destroy the banner");
            // hide comes before destroy, matching how a game would tear the banner down.
            banner.hide();
            banner.destroy();

            // The offline rewards screen. A reward is stored as a rewarded ad stores it when
            // its install is tapped offline (the rewards manager's cacheAd, the show path's own call).
            // Animations off (the device setting): the panel's buttons pulse for ever, which
            // Robolectric's looper would run without end.
            Settings.Global.putFloat(game.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
            // The internal controller gives access to the ad store and the rewards manager.
            SdkController sdk = TormeraAds.Companion.getController$zenblossom_ads();
            // runBlocking lets Java call the suspending getCampaigns and cacheAd; each lambda
            // receives the scope and the continuation. ads.get(0) needs at least one stored
            // campaign.
            java.util.List<Advertising> ads = kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                    (s, c) -> SessionHostNamesKt.adStore(sdk.getSessionHost()).getCampaigns(c));
            Advertising ad = ads.get(0);
            // The reward is built for the first campaign with the current time and the REWARDED
            // and ENDSCREEN kinds, and cached the way a rewarded show's offline install tap caches
            // it.
            kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (s, c) -> sdk.getRewardsManager()
                    .cacheAd(new MonetizationReward("reward-1", ad, false, System.currentTimeMillis(), AdFormat.REWARDED, PlacementKind.ENDSCREEN, false, false), c));
            // Checked again after caching, to compare with the earlier check.
            System.out.println("Game: checkOfflineRewards -> " + TormeraAds.Companion.checkOfflineRewards());
            System.out.println("Game: presentOfflineRewardsScreen");
            TormeraAds.Companion.presentOfflineRewardsScreen(game, new ClaimRewardsListener() {
                @Override
                public void onRewardScreenShown() {
                    print("onRewardScreenShown");
                }

                @Override
                public void onUserClaimedRewards(java.util.List<TormeraReward> rewards) {
                    print("onUserClaimedRewards " + rewards);
                }

                @Override
                public void onUserPurchasedProducts(java.util.List<String> ids) {
                    print("onUserPurchasedProducts " + ids);
                }

                @Override
                public void onRewardScreenClosed() {
                    print("onRewardScreenClosed");
                }

                @Override
                public void onRewardScreenFailed(ClaimRewardError error) {
                    print("onRewardScreenFailed " + error.getType());
                }
            });
            // Consumes the first callback of the rewards screen.
            await();
            // The SDK's start request is only recorded, so the claim screen is built from that
            // intent.
            org.robolectric.android.controller.ActivityController<io.tormera.sdk.open.claimReward.ClaimRewardActivity> screen = Robolectric
                    .buildActivity(io.tormera.sdk.open.claimReward.ClaimRewardActivity.class, shadowOf(game).getNextStartedActivity()).setup();
            ShowAdTest.until(() -> ComposeTree.find(screen.get(), "claimRewardsButtonUA_ClaimRewardScreen") != null);
            System.out.print("Screen (semantics):\n" + ComposeTree.dump(screen.get()));
            System.out.println("Player: taps the claim button (the store page opens), comes back");
            ComposeTree.click(screen.get(), "claimRewardsButtonUA_ClaimRewardScreen");
            // Up to 600 steps of 50 ms virtual time, until the claim tap finishes the screen.
            for (int i = 0; i < 600 && !screen.get().isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            // The claim screen itself started the store activity, so its recorded intent holds the
            // store page URI.
            System.out.println("Game: store page opened " + shadowOf(screen.get()).getNextStartedActivity().getData());
            screen.pause().stop().destroy();
            // Two awaits consume the two callbacks that follow the screen's destruction.
            await();
            await();
            System.out.println("Game: checkOfflineRewards -> " + TormeraAds.Companion.checkOfflineRewards());

            // An in-app purchase offer (a new session in which the player has seen ad-1, so the show offers ad-2's product); buy, not paid
            TormeraAds.Companion.cleanup();
            // ad-1 is marked as already used by the fullscreen picker, passed as a mutable HashSet
            // copy of the immutable Set.of.
            TormeraSdk.INSTANCE.getStorage(game).setAdPicker(AdPickerType.FULLSCREEN, new AdPickerUsage(new java.util.HashSet<>(java.util.Set.of("ad-1"))));
            // Frames pause again for the Compose ad screen.
            org.robolectric.shadows.ShadowChoreographer.setPaused(true);
            server.trackerLimit = 1;
            System.out.println("Game: initialize");
            TormeraAds.Companion.initialize(game, KEY, new InitializationListener() {
                public void onInitialized() { print("onInitialized"); }
                public void onInitializationFailed(InitError error) { print("onInitializationFailed " + error.getType()); }
            });
            await();
            System.out.println("Game: showRewarded");
            TormeraAds.Companion.showRewarded(game, new ShowListener() {
                public void onShowImpression(String id) { print("onShowImpression"); }
                public void onUserPurchasedProducts(java.util.List<String> ids) { print("onUserPurchasedProducts " + ids); }
                public void onShowCompleted() { print("onShowCompleted"); }
                public void onShowFailed(ShowError e) { print("onShowFailed " + e.getType()); }
                public void onUserEarnedReward(TormeraReward r) { print("onUserEarnedReward"); }
            });
            // Waits for the first show callback before building the AdActivity from its recorded
            // intent.
            await();
            org.robolectric.android.controller.ActivityController<io.tormera.sdk.open.ads.AdActivity> offer = Robolectric.buildActivity(
                    io.tormera.sdk.open.ads.AdActivity.class, shadowOf(game).getNextStartedActivity()).setup();
            // Blocks until the small install button, which here carries the purchase offer,
            // appears.
            ShowAdTest.until(() -> ComposeTree.find(offer.get(), "playbackSmallInstallButton_AdActivity") != null);
            System.out.print("Screen (semantics):\n" + ComposeTree.dump(offer.get()));
            System.out.println("Player: taps the buy button (the billing stand-in answers: not paid)");
            ComposeTree.click(offer.get(), "playbackSmallInstallButton_AdActivity");
            // Up to 100 rounds of 50 ms virtual time and 20 ms real sleep, until some analytics
            // body sent to the server contains "purchase_cancelled".
            for (int i = 0; i < 100 && !String.join("", server.analyticsBodies).contains("purchase_cancelled"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(20);
            }
            // Prints whether the cancellation reached the server and whether the ad screen is
            // still running after the unpaid purchase.
            System.out.println("Server <- purchase_cancelled: " + String.join("", server.analyticsBodies).contains("purchase_cancelled")
                    + "; the ad goes on: " + !offer.get().isFinishing());
            System.out.println("Player: closes the ad");
            // Destroying the screen closes the ad, and the await takes the callback that follows.
            offer.pause().stop().destroy();
            await();
        } finally {
            // Runs even on failure, so no SDK session, server or property outlives this run.
            TormeraAds.Companion.cleanup();
            server.stop();
            System.clearProperty("tormera.backend.url");
        }
    }
}
