/*
 * Drives a banner end to end. AdServerStandIn serves the ads over HTTP at the URL given by the
 * tormera.backend.url system property. The SDK is initialized through TormeraAds, and a
 * TormeraAdView is added to the content view of a Robolectric activity and shown. Listener
 * callbacks collect in a thread-safe list. await() removes them one at a time while idling the
 * main looper, so a test checks events in the order they came. Rotation is driven by advancing the
 * looper clock with idleFor. Each test forgets the process before and after, so objects held by
 * TormeraSdk never carry over between tests.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.startup.InitializationProvider;
import backend.tormera.AdServerStandIn;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 9: the banner through TormeraAds.createBanner against the backend stand-in (rotation every 20 s: the default). */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    /**
     * The app key the server accepts for the game's package; initialize sends it.
     */
    private static final String KEY = "0123456789abcdef";
    private final AdServerStandIn server;
    /**
     * Copy-on-write, because callbacks may be added from other threads while the test thread reads
     * and removes.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final AdViewListener listener = new AdViewListener() {
        @Override
        public void onShowFailed(ShowError error) {
            events.add(error.getType());
        }

        @Override
        public void onShowImpression(String impressionId) {
            events.add("impression");
        }
    };
    private ActivityController<Activity> gameController;
    private Activity game;

    /**
     * The property is set before any test initializes the SDK, so the SDK talks to this server;
     * tearDown clears it.
     */
    public BannerTest() throws Exception {
        server = new AdServerStandIn().allow(KEY, "and.matchgames.zenblossom");
        System.setProperty("tormera.backend.url", server.baseUrl());
    }

    /**
     * TormeraSdk keeps the process's objects (stores over the app's database and files) for the
     * JVM, which Robolectric shares between tests: each test's application gets its own.
     */
    @Before
    public void forgetProcess() throws ReflectiveOperationException {
        InitializeTest.forgetProcess();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // The SDK is cleaned up while its objects are still referenced; only then are the
        // references dropped and the server stopped.
        TormeraAds.Companion.cleanup();
        forgetProcess();
        server.stop();
        System.clearProperty("tormera.backend.url");
    }

    /** The first event on Main, waiting up to 30 s; null if none. */
    private Object await() throws InterruptedException {
        // A real-time deadline of 30 s. Each pass runs the main looper's due tasks, then sleeps 20
        // ms so background network work can post its results.
        long end = System.currentTimeMillis() + 30_000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Takes the head of the list, so successive calls return events in arrival order.
        return events.isEmpty() ? null : events.remove(0);
    }

    /** The game's activity with the SDK initialized and a banner in its content, shown. */
    private TormeraAdView shownBanner() throws InterruptedException {
        // Registers the androidx startup provider under the app's authority, which runs the app's
        // startup initializers before initialize is called.
        Robolectric.setupContentProvider(InitializationProvider.class, "and.matchgames.zenblossom.androidx-startup");
        gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
        // The device's Android id, which the click's analytics read (Robolectric's is null).
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        TormeraAds.Companion.initialize(game, KEY, new InitializationListener() {
            public void onInitialized() { events.add("initialized"); }
            public void onInitializationFailed(InitError error) { events.add(error.getType()); }
        });
        // initialize reports asynchronously, and the banner is created only after "initialized"
        // has arrived.
        assertEquals("initialized", await());
        TormeraAdView banner = TormeraAds.Companion.createBanner(game, listener);
        ((ViewGroup) game.findViewById(android.R.id.content)).addView(banner);
        banner.show(game);
        return banner;
    }

    private Intent nextStarted() throws InterruptedException {
        // Up to 500 passes of idling plus a 20 ms sleep, waiting for the click's Intent to be
        // recorded; returns null if none comes.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(game).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void showPutsTheTargetAppOnScreenAndEachRotationIsAnImpression() throws Exception {
        TormeraAdView banner = shownBanner();
        // The first impression comes from show itself, without advancing the clock.
        assertEquals("impression", await());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // "Target" is the target app's name as AdServerStandIn serves it.
        assertEquals("Target", ((TextView) banner.findViewById(R.id.app_name_tv)).getText().toString());
        assertNotNull(((ImageView) banner.findViewById(R.id.app_icon_tv)).getDrawable());
        assertEquals(View.VISIBLE, banner.findViewById(R.id.get_tv).getVisibility());
        // banner_ad_roller_timeout_seconds: the default 20 (the roller is built before the first manifest is stored).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("impression", await());
    }

    @Test
    public void aClickOnTheBannerOrItsButtonOpensTheTargetAppsStorePage() throws Exception {
        TormeraAdView banner = shownBanner();
        assertEquals("impression", await());
        banner.performClick();
        assertEquals("market://details?id=com.example.target", nextStarted().getData().toString());
        banner.findViewById(R.id.get_fl).performClick();
        assertEquals("market://details?id=com.example.target", nextStarted().getData().toString());
    }

    @Test
    public void hideStopsTheRotationShowResumesItAndDestroyTakesTheBannerOffScreen() throws Exception {
        TormeraAdView banner = shownBanner();
        assertEquals("impression", await());
        // A bottom banner: its place is moved up by the cutout and bars it overlaps (none here).
        ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        banner.enableAutomaticNotchSupport(game);
        // Enabling notch support records an extra on the game's intent.
        assertTrue(game.getIntent().hasExtra("pAOKCM"));
        banner.onPositionUpdated();
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing overlapping, the bottom of the banner equals the content height, and its y
        // equals its top, so it has no translation.
        assertEquals("laid out again, at the bottom", game.findViewById(android.R.id.content).getHeight(), banner.getBottom());
        assertEquals(banner.getTop(), banner.getY(), 0f);

        banner.hide();
        assertEquals(View.GONE, banner.getVisibility());
        // 30 s is past the 20 s period, so a roller that still ran would have produced an
        // impression.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue("no rotation while hidden", events.isEmpty());
        banner.show(game);
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("impression", await());

        // After destroy, the view is detached, a later show leaves it GONE, and no event arrives
        // during 30 s.
        banner.destroy();
        assertNull(banner.getParent());
        banner.show(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue("a destroyed banner hears nothing", events.isEmpty());

        // A new banner created on the same activity after a destroy still gets impressions.
        TormeraAdView next = TormeraAds.Companion.createBanner(game, listener);
        ((ViewGroup) game.findViewById(android.R.id.content)).addView(next);
        next.show(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("a new banner rotates again", "impression", await());
    }

    @Test
    public void theRotationPausesWithTheGameActivityAndResumesWithIt() throws Exception {
        shownBanner();
        assertEquals("impression", await());
        // Pausing the activity holds the roller, which 30 s without events shows. Resuming starts
        // the 20 s cycle again.
        gameController.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue("no rotation while the game is paused", events.isEmpty());
        gameController.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("impression", await());
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        // No startup provider and no initialize call here, so createBanner runs on an SDK that is
        // not initialized.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Before initialize: null, and the failure at once on the caller's thread.
        assertNull(TormeraAds.Companion.createBanner(activity, listener));
        assertEquals(List.of(ShowError.Type.NOT_INITIALIZED), events);
        events.clear();

        // With no banner ad (only an in-app purchase ad) the banner is made; each rotation reports NO_AD_AVAILABLE.
        server.purchaseAdOnly = true;
        TormeraAdView banner = shownBanner();
        assertEquals(ShowError.Type.NO_AD_AVAILABLE, await());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(ShowError.Type.NO_AD_AVAILABLE, await());
        // No ad was bound, so the app name text stays empty.
        assertEquals("", ((TextView) banner.findViewById(R.id.app_name_tv)).getText().toString());
    }
}
