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
        } finally {
            TormeraAds.Companion.cleanup();
            server.stop();
            System.clearProperty("tormera.backend.url");
        }
    }
}
