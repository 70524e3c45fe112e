/*
 * Runs TormeraAds end to end under Robolectric against AdServerStandIn, whose base URL reaches the
 * SDK through the tormera.backend.url system property. Before each test it clears TormeraSdk's
 * cached static fields and resets the settings. Each test then starts the SDK through the androidx
 * startup provider before it calls initialize. The listener appends either "initialized" or the
 * failure type to a shared list; await and waitFor idle the main Looper while polling, so
 * callbacks posted to Main actually run. The assertions read what the server recorded (manifest
 * queries, analytics bodies), what the SDK stored on disk, its network callbacks and its offline
 * rewards.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import androidx.startup.InitializationProvider;
import backend.tormera.AdServerStandIn;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

/** Issue 7's jobs through TormeraAds against the backend stand-in: initialize, analytics, network, settings, rewards, cleanup. */
@RunWith(RobolectricTestRunner.class)
public class InitializeTest {
    /**
     * A 16-character key; the first test shows that a 16-character string ending in a space is
     * rejected before any request.
     */
    private static final String KEY = "0123456789abcdef";
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, which tearDown
     * stops.
     */
    private final AdServerStandIn server;
    /**
     * A thread-safe list because callbacks add to it on Main while the test thread polls it and
     * removes from it.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    /**
     * Records each outcome as a plain value, the string "initialized" or an InitError.Type, so
     * tests can compare it with assertEquals.
     */
    private final InitializationListener listener = new InitializationListener() {
        @Override
        public void onInitialized() {
            results.add("initialized");
        }

        @Override
        public void onInitializationFailed(InitError error) {
            results.add(error.getType());
        }
    };

    public InitializeTest() throws Exception {
        // The server accepts KEY only for this bundle id, the same one that prefixes the provider
        // authority in start.
        server = new AdServerStandIn().allow(KEY, "and.matchgames.zenblossom");
        // Set before any test method runs so the SDK sends its requests to this server; tearDown
        // clears it.
        System.setProperty("tormera.backend.url", server.baseUrl());
    }

    /**
     * Each test runs in a new application, as a new process would, but Robolectric keeps the SDK's
     * statics: the locator forgets what it built for the last one, the settings go back to unset.
     */
    @Before
    public void freshProcess() throws Exception {
        forgetProcess();
        TormeraSettings settings = TormeraAds.Companion.getSettings();
        // null leaves each of these three settings unset; one test sets all three, and without
        // this reset later tests would inherit them.
        settings.getSdk().setUserIdentifier(null);
        settings.getPrivacy().setDoNotSell(null);
        settings.getPrivacy().setHasUserConsent(null);
    }

    /** The locator forgets what it built for the last application (the other tests of a new process call it too). */
    static void forgetProcess() throws ReflectiveOperationException {
        // Each listed private static field of TormeraSdk is set back to null; if a field is
        // renamed, getDeclaredField throws NoSuchFieldException and every test fails here.
        for (String name : new String[] {"configProvider", "services", "networkMonitor", "batteryMonitor", "advertising", "storage", "manifestCache"}) {
            Field field = TormeraSdk.class.getDeclaredField(name);
            // setAccessible opens the private field, and the null target works because the fields
            // are static.
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void tearDown() {
        // The last test shows that cleanup removes the SDK's network callbacks and makes
        // checkOfflineRewards return null.
        TormeraAds.Companion.cleanup();
        server.stop();
        System.clearProperty("tormera.backend.url");
    }

    /** The first result the listener got on Main, waiting up to 30 s. */
    private Object await() throws InterruptedException {
        // Polls every 20 ms for up to 30 s, idling the main Looper each round so results posted to
        // Main get delivered; returns null on timeout, otherwise removes the oldest result so the
        // next call sees the one after it.
        long end = System.currentTimeMillis() + 30_000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return results.isEmpty() ? null : results.remove(0);
    }

    /**
     * Polls the same way as await, but asserts the condition at the end, so a timeout fails the
     * test rather than returning.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Activity start() {
        // Runs InitializationProvider as app launch would, before any activity exists; the
        // authority is the application id followed by ".androidx-startup".
        Robolectric.setupContentProvider(InitializationProvider.class, "and.matchgames.zenblossom.androidx-startup");
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Starts the SDK, initializes it with the accepted KEY and asserts success, then returns the
     * activity for storage lookups.
     */
    private Activity initialized() throws Exception {
        Activity activity = start();
        TormeraAds.Companion.initialize(activity, KEY, listener);
        assertEquals("initialized", await());
        return activity;
    }

    private String uploaded() {
        // Joins every analytics body the server received, so a contains check spans all batches.
        return String.join("\n", server.analyticsBodies);
    }

    @Test
    public void initializeFailsOnABadKeyThenSyncsManifestAndAssetsBeforeReportingInitialized() throws Exception {
        Activity activity = start();

        TormeraAds.Companion.initialize(activity, "0123456789abcde ", listener);
        assertEquals(InitError.Type.INVALID_API_KEY, await());
        assertTrue("a malformed key asks the server nothing", server.manifestQueries.isEmpty());

        // The server answers 409 to a key it does not know for this bundle id.
        TormeraAds.Companion.initialize(activity, "fedcba9876543210", listener);
        assertEquals(InitError.Type.INVALID_API_KEY_FOR_BUNDLE_ID, await());
        // A manifest status of 500 makes initialize report INTERNAL_ERROR; 0 restores the normal
        // answer for the calls below.
        server.manifestStatus = 500;
        TormeraAds.Companion.initialize(activity, KEY, listener);
        assertEquals(InitError.Type.INTERNAL_ERROR, await());
        server.manifestStatus = 0;

        TormeraAds.Companion.initialize(activity, KEY, listener);
        // A second call while the first runs gets no answer at all.
        TormeraAds.Companion.initialize(activity, KEY, new InitializationListener() {
            public void onInitialized() { results.add("second"); }
            public void onInitializationFailed(InitError error) { results.add("second " + error.getType()); }
        });
        // Only the first listener answers; a reply to the second would have added a "second"
        // entry, which the final isEmpty check rules out.
        assertEquals("initialized", await());
        // Three queries: the key refused for this bundle, the 500 attempt and the success; the
        // malformed key and the overlapping second call add none.
        assertEquals(3, server.manifestQueries.size());
        assertEquals("and.matchgames.zenblossom", server.manifestQueries.get(2).get("bundle_id"));
        // The ad's video is downloaded under files/tormera/ad-1 before success is reported.
        assertTrue(new File(activity.getFilesDir(), "tormera/ad-1/ad-1.mp4").length() > 0);
        // Reads the campaigns kept by the session host's ad store; the stored asset path is
        // relative to the tormera folder.
        List<Advertising> stored = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> SessionHostNamesKt.adStore(TormeraSdk.INSTANCE.getSessionHost(activity)).getCampaigns(c));
        assertEquals("ad-1/ad-1.mp4", stored.get(0).getAssetPath());
        assertNotNull(TormeraSdk.INSTANCE.getStorage(activity).getManifestStorage().getManifest());
        assertTrue("nothing more than one answer per call", results.isEmpty());
    }

    @Test
    public void anAdWithAnUnknownProductTypeIsDroppedAndTheOthersAreStored() throws Exception {
        // With the server giving a purchase the type "bundle", only ad-1 ends up stored.
        server.purchaseType = "bundle";
        Activity activity = initialized();
        List<Advertising> stored = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> SessionHostNamesKt.adStore(TormeraSdk.INSTANCE.getSessionHost(activity)).getCampaigns(c));
        assertEquals(1, stored.size());
        assertEquals("ad-1", stored.get(0).getId());
    }

    @Test
    public void eventsGoUpInBatchesOfTheManifestsLimitAndOnlyAllowedExternalEventsAreSent() throws Exception {
        // A limit of 2 makes the manifest set uploads at two events each.
        server.trackerLimit = 2;
        initialized();
        // mediation_load_attempt is sent on to the server; level_up is not and never appears in an
        // upload.
        TormeraAnalytics.Companion.sendEvent("mediation_load_attempt", new HashMap<>(), null);
        TormeraAnalytics.Companion.sendEvent("level_up", new HashMap<>(), null);
        // Leaves time for a sync between the events before the next one is sent.
        Thread.sleep(300);
        TormeraAnalytics.Companion.sendEvent("mediation_show_attempt", new HashMap<>(), null);
        // An event that a sync left alone goes up with the next one: the batch of two.
        waitFor(() -> uploaded().contains("\"event_type\":\"initialize_success\"") && uploaded().contains("\"event_type\":\"mediation_load_attempt\""));
        assertTrue(uploaded().contains("\"event_type\":\"initialize_attempt\""));
        // A body splits into more than two pieces on "event_type" only when it holds at least two
        // events (one event gives two pieces), so every upload was a full batch.
        assertTrue("batches", server.analyticsBodies.stream().allMatch(b -> b.split("\"event_type\"").length > 2));
        assertFalse(uploaded().contains("level_up"));
    }

    @Test
    public void networkObserversHearTheStatusOnceReadyAndOnEachChange() throws Exception {
        // Only started: the first observer is registered before initialize.
        Activity activity = start();
        List<ConnectionStatus> early = new CopyOnWriteArrayList<>();
        List<ConnectionStatus> late = new CopyOnWriteArrayList<>();
        TormeraAds.Companion.registerNetworkObserver(activity, early::add);
        assertTrue("queued until initialized", early.isEmpty());
        TormeraAds.Companion.initialize(activity, KEY, listener);
        assertEquals("initialized", await());
        assertEquals(List.of(ConnectionStatus.ONLINE), early);
        TormeraAds.Companion.registerNetworkObserver(activity, late::add);
        assertEquals(List.of(ConnectionStatus.ONLINE), late);

        // Uses the SDK's own ConnectivityManager, so its shadow holds the callbacks the SDK
        // registered.
        ConnectivityManager manager = TormeraSdk.INSTANCE.getNetworkMonitor(activity).getConnectivityManager();
        Network network = manager.getActiveNetwork();
        ShadowConnectivityManager shadow = shadowOf(manager);
        // Clears the active network info before the lost callbacks, so any recheck finds no active
        // network.
        shadow.setActiveNetworkInfo(null);
        // Iterates over a copy so a callback that changes the shadow's list does not disturb the
        // loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadow.getNetworkCallbacks())) {
            callback.onLost(network);
        }
        assertEquals(List.of(ConnectionStatus.ONLINE, ConnectionStatus.OFFLINE), early);
        assertEquals(List.of(ConnectionStatus.ONLINE, ConnectionStatus.OFFLINE), late);
    }

    @Test
    public void theUserIdAndPrivacyFlagsReachTheManifestAndAnalyticsRequests() throws Exception {
        // Set before initialize, so they go into the first manifest query.
        TormeraSettings settings = TormeraAds.Companion.getSettings();
        settings.getSdk().setUserIdentifier("player-7");
        settings.getPrivacy().setDoNotSell(true);
        settings.getPrivacy().setHasUserConsent(false);
        server.trackerLimit = 2;
        initialized();

        // The values reach the query as strings, so Boolean true arrives as "true".
        assertEquals("player-7", server.manifestQueries.get(0).get("client_user_id"));
        assertEquals("true", server.manifestQueries.get(0).get("consent_do_not_sell"));
        assertEquals("false", server.manifestQueries.get(0).get("consent_has_user_consent"));
        // Uploads run asynchronously, so the test waits for a body before checking what it holds.
        waitFor(() -> !server.analyticsBodies.isEmpty());
        assertTrue(uploaded(), uploaded().contains("\"client_user_id\":\"player-7\""));
        assertTrue(uploaded().contains("\"consent_do_not_sell\":\"true\""));
    }

    @Test
    public void offlineRewardsAreNullBeforeInitializeThenEmptyLists() throws Exception {
        // The SDK is not initialized yet, so there are no rewards to check.
        assertNull(TormeraAds.Companion.checkOfflineRewards());
        initialized();
        TormeraRewards rewards = TormeraAds.Companion.checkOfflineRewards();
        assertEquals(List.of(), rewards.getClaimed());
        assertEquals(List.of(), rewards.getUnclaimed());
    }

    @Test
    public void initializeStartsSyncAndBillingAndCleanupStopsThemTillTheNextInitialize() throws Exception {
        Activity activity = initialized();
        // The billing connection's restore stores the past purchases (none).
        waitFor(() -> TormeraSdk.INSTANCE.getStorage(activity).getPurchaseStorage().getPastPurchaseProductIds() != null);
        // The shadow is read once and checked again after cleanup and after the new initialize.
        ShadowConnectivityManager shadow = shadowOf(TormeraSdk.INSTANCE.getNetworkMonitor(activity).getConnectivityManager());
        assertFalse("the synchronizers started the monitors", shadow.getNetworkCallbacks().isEmpty());

        TormeraAds.Companion.cleanup();
        // cleanup unregisters every network callback and makes checkOfflineRewards return null
        // again.
        assertTrue(shadow.getNetworkCallbacks().isEmpty());
        assertNull(TormeraAds.Companion.checkOfflineRewards());

        // The same activity initializes again after cleanup, and the callbacks and rewards come
        // back.
        TormeraAds.Companion.initialize(activity, KEY, listener);
        assertEquals("initialized", await());
        assertFalse(shadow.getNetworkCallbacks().isEmpty());
        assertNotNull(TormeraAds.Companion.checkOfflineRewards());
    }
}
