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

            // issue 11: an in-app purchase offer (a new session in which the player has seen ad-1, so the show offers ad-2's product); buy, not paid
            TormeraAds.Companion.cleanup();
            TormeraSdk.INSTANCE.getStorage(game).setAdPicker(AdPickerType.FULLSCREEN, new AdPickerUsage(new java.util.HashSet<>(java.util.Set.of("ad-1"))));
            android.provider.Settings.Secure.putString(game.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "android-id-1");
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
            await();
            org.robolectric.android.controller.ActivityController<io.tormera.sdk.open.ads.AdActivity> offer = Robolectric.buildActivity(
                    io.tormera.sdk.open.ads.AdActivity.class, shadowOf(game).getNextStartedActivity()).setup();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            androidx.compose.ui.semantics.SemanticsNode screen = ((androidx.compose.ui.platform.ViewRootForTest) ((android.view.ViewGroup) ((android.view.ViewGroup) offer.get()
                    .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getSemanticsOwner().getUnmergedRootSemanticsNode();
            for (androidx.compose.ui.semantics.SemanticsNode button : screen.getChildren().get(0).getChildren().get(0).getChildren()) {
                Object text = button.getChildren().isEmpty() ? null : button.getChildren().get(0).getConfig()
                        .getOrElseNullable(androidx.compose.ui.semantics.SemanticsProperties.INSTANCE.getText(), () -> null);
                if (text != null) {
                    System.out.println("Player: taps " + text + " (the billing stand-in answers: not paid)");
                    button.getConfig().get(androidx.compose.ui.semantics.SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
                }
            }
            for (int i = 0; i < 100 && !String.join("", server.analyticsBodies).contains("purchase_cancelled"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(20);
            }
            System.out.println("Server <- purchase_cancelled: " + String.join("", server.analyticsBodies).contains("purchase_cancelled")
                    + "; the ad goes on: " + !offer.get().isFinishing());
            System.out.println("Player: closes the ad");
            offer.pause().stop().destroy();
            await();
        } finally {
            TormeraAds.Companion.cleanup();
            server.stop();
            System.clearProperty("tormera.backend.url");
        }
    }
}
