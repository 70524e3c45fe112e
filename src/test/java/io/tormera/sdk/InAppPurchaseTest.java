/*
 * Drives InAppPurchaseManager and InAppPurchaseRepository from Java through their suspending entry
 * points, with BillingStandIn reset and a fresh AppStorage before each test. connectedManager
 * wires a manager to monitors on the unconfined dispatcher and to an Analytics proxy that records
 * every AnalyticsEvent into a shared list, then waits for connectBilling to finish. load and buy
 * then run the product lookup and the purchase flow, and payloads filters the recorded events by
 * name. The tests check the flow's result, the event payloads and what PurchaseStorage holds
 * afterwards, including the history a later connect restores.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import com.android.billingclient.api.BillingStandIn;
import io.tormera.sdk.internal.monitor.AppStateMonitor;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Purchases through InAppPurchaseManager over the billing stand-in (which answers unpaid unless a test queues a paid purchase). */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
    /**
     * Filled by the analytics proxy on whatever thread calls it and read by payloads on the test
     * thread, so it is a synchronized list; it keeps the events of every manager a test builds
     * until cleared.
     */
    private final List<AnalyticsEvent> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Shared by every manager a test builds, so a second connectedManager call sees what the first
     * stored, or whatever the test put in its place.
     */
    private AppStorage storage;

    @Before
    public void setUp() {
        // Called before anything else is built, so each test starts from BillingStandIn's reset
        // state rather than what an earlier test queued.
        BillingStandIn.reset();
        // Backed by the app's private "tormera" preferences; the restore test swaps its
        // PurchaseStorageData directly through this object.
        storage = new AppStorage(RuntimeEnvironment.getApplication().getSharedPreferences("tormera", Context.MODE_PRIVATE),
                new TaggedLogger("test"));
    }

    /**
     * The casts are unchecked: Continuation is used raw, and runBlocking's result is cast to
     * whatever T the caller assigns it to.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T await(Function1<Continuation, Object> call) throws InterruptedException {
        // runBlocking blocks the calling thread until the suspending call completes; the lambda
        // passes the coroutine's continuation as the trailing Continuation argument that a
        // suspending function takes when called from Java, so the caller gets the function's real
        // return value even if it suspends first.
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> call.invoke(continuation));
    }

    /** A manager as InitializeCoroutine builds it, connected as SdkController.start connects it. */
    private InAppPurchaseManager connectedManager() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // A dynamic proxy stands in for Analytics: any call whose first argument is an
        // AnalyticsEvent adds it to events, and every call returns null.
        Analytics analytics = (Analytics) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Analytics.class},
                (proxy, method, args) -> {
                    // Proxy passes null args for a no-argument method, so the null check comes
                    // before reading args[0]; calls with other argument types are ignored.
                    if (args != null && args[0] instanceof AnalyticsEvent) events.add((AnalyticsEvent) args[0]);
                    return null;
                });
        TaggedLogger logger = new TaggedLogger("test");
        // A bare owner whose LifecycleRegistry starts in INITIALIZED and is never moved here, so
        // AppStateMonitor gets no lifecycle events in these tests.
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        // Every monitor runs on the unconfined dispatcher, so their coroutines start on the thread
        // that launches them instead of on a pool.
        BreathMonitor monitor = new BreathMonitor(0L, new BatteryMonitor(app, logger, Dispatchers.getUnconfined()),
                new NetworkConnectivityMonitor(app, logger, Dispatchers.getUnconfined()),
                new AppStateMonitor(logger, Dispatchers.getUnconfined(), owner), analytics, logger);
        // Shares the test's storage, so the restore done while connecting writes the past
        // purchases the tests read back.
        InAppPurchaseManager manager = new InAppPurchaseManager(app, monitor, storage, analytics, logger, Dispatchers.getUnconfined());
        // Must finish before load or buy; the first test's opening assertion relies on the restore
        // having already stored an empty history when this returns.
        await(c -> manager.connectBilling(c));
        return manager;
    }

    private static InAppProduct load(InAppPurchaseManager manager, String id) throws InterruptedException {
        // Asks transform for one CONSUMABLE id and casts the first TypedId of the answer to
        // InAppProduct; an empty answer would throw IndexOutOfBoundsException at get(0).
        List<TypedId> loaded = await(c -> manager.transform(BillingProductType.CONSUMABLE,
                Collections.singletonList(new TypedId(id, BillingProductType.CONSUMABLE)), c));
        return (InAppProduct) loaded.get(0);
    }

    /** Runs the purchase flow as a buy button does; the stand-in's sheet answers on the main thread. */
    private static AdLoadState buy(InAppPurchaseManager manager, InAppProduct product) throws Exception {
        // A set-up Robolectric Activity from which the purchase sheet is launched.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the flow thread hand back its result; the join below makes that
        // write visible to this thread.
        AdLoadState[] result = new AdLoadState[1];
        // The flow runs on its own thread because runBlocking blocks its caller, and this thread
        // has to stay free to idle the main Looper.
        Thread flow = new Thread(() -> {
            try {
                result[0] = await(c -> MakeInAppPurchaseLambdaKt.makeInAppPurchase(manager, product, activity, c));
            } catch (InterruptedException ignored) {
            }
        });
        flow.start();
        // Polls every 10 ms, at most 500 times (about 5 s), until the manager holds a pending
        // continuation, so the Looper is idled only once the flow is waiting for the purchase
        // answer.
        for (int i = 0; i < 500 && manager.getPendingContinuation() == null; i++) Thread.sleep(10);
        // Runs the main-Looper tasks due within the next 500 ms of simulated time, which delivers
        // the purchase answer and resumes the waiting flow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Waits at most 5 s; if the flow has not finished, result[0] stays null and the assertion
        // below fails instead of hanging.
        flow.join(5000);
        assertNotNull("the purchase result reached the waiting flow", result[0]);
        return result[0];
    }

    private List<Map<String, String>> payloads(String name) {
        // The synchronized list's stream is not locked by itself, so the list is held while
        // filtering; the payloads come back in the order the events were recorded.
        synchronized (events) {
            return events.stream().filter(e -> e.getName().equals(name)).map(AnalyticsEvent::getPayload).collect(Collectors.toList());
        }
    }

    @Test
    public void aCancelledPurchaseIsNotPaidAndStoresNothing() throws Exception {
        InAppPurchaseManager manager = connectedManager();
        assertEquals("the restore on connect stored the empty history", Collections.emptyList(),
                storage.getPurchaseStorage().getPastPurchaseProductIds());

        // Nothing is queued on BillingStandIn, so its answer is unpaid and the flow takes the
        // cancelled path.
        AdLoadState result = buy(manager, load(manager, "gems"));

        // A cancelled purchase ends in AdLoadState.Ready, while a paid one ends in Loading (see
        // the next test).
        assertSame(AdLoadState.Ready.INSTANCE, result);
        assertEquals(1, payloads("purchase_initiated").size());
        assertEquals("true", payloads("purchase_cancelled").get(0).get("during_ad"));
        assertTrue(payloads("purchase_succeeded").isEmpty());
        assertEquals(Collections.emptyList(), storage.getPurchaseStorage().getPastPurchaseProductIds());
        assertTrue(storage.getPurchaseStorage().getPastAdvertisedPurchaseProductIds().isEmpty());
        // These two checks show the flow cleared its per-purchase state, so a later purchase can
        // start from scratch.
        assertFalse("the flow released its flag", manager.isReady().get());
        assertNull(manager.getPendingRequest());
    }

    @Test
    public void aPaidPurchaseIsStoredAsAdvertisedAndRestoredOnTheNextFirstConnect() throws Exception {
        InAppPurchaseManager manager = connectedManager();
        // Queued after connecting, so it applies to the purchase below.
        BillingStandIn.queueSuccessfulPurchase();

        assertSame(AdLoadState.Loading.INSTANCE, buy(manager, load(manager, "gems")));

        Map<String, String> paid = payloads("purchase_succeeded").get(0);
        // Price, micros and currency come from the product details served for "gems": "$0.99" is
        // 990000 micros, that is 0.99 × 1,000,000.
        assertEquals("$0.99", paid.get("price"));
        assertEquals("990000", paid.get("price_amount_micros"));
        assertEquals("USD", paid.get("currency_code"));
        assertEquals("PURCHASED", paid.get("state"));
        assertEquals("true", paid.get("during_ad"));
        // "false" marks a purchase made now; the same event from the restore below carries "true".
        assertEquals("false", paid.get("historical_purchase"));
        assertTrue(storage.getPurchaseStorage().getPastPurchaseProductIds().contains("gems"));
        // A purchase made through this flow is stored both as a past purchase and as an advertised
        // one.
        assertEquals(Collections.singletonList("gems"), storage.getPurchaseStorage().getPastAdvertisedPurchaseProductIds());

        // A new install: nothing stored, so the next connect restores the history (one record of the consumable type).
        storage.setPurchaseStorage(new PurchaseStorageData());
        // Cleared so that payloads below sees only the events of the restore.
        events.clear();
        // A second manager whose connect finds the storage empty and restores the history; the
        // manager itself is not needed afterwards.
        connectedManager();

        assertEquals(Collections.singletonList("gems"), storage.getPurchaseStorage().getPastPurchaseProductIds());
        Map<String, String> restored = payloads("purchase_succeeded").get(0);
        assertEquals("true", restored.get("historical_purchase"));
        // The restored event reports assumed_price fields instead of price, and its type as the
        // lower-case string "consumable".
        assertEquals("consumable", restored.get("type"));
        assertEquals("$0.99", restored.get("assumed_price"));
        assertEquals("990000", restored.get("assumed_price_amount_micros"));
        assertEquals("PURCHASED", restored.get("state"));
    }

    /**
     * Builds a VAST ad from fixed filler values; only the id and the purchase product vary, and a
     * null purchase gives an ad without one.
     */
    private static Advertising ad(String id, PurchaseProduct purchase) {
        List<String> none = Collections.emptyList();
        return new Advertising(id, Advertising.AdType.VAST, "video/mp4", 30, new AdvertisingSource("h", "m", "l"),
                new AdvertisingTracker(none, none, none, none, none, none, none, none, none, none),
                new AdvertisingConfig(1.0, null, null, false), new AdvertisingAuction(1.0, 1, "p"), null, purchase, null,
                false, Advertising.Asset.Empty.INSTANCE);
    }

    @Test
    public void theCampaignFilterLoadsStoreDetailsIntoEachAdsPurchase() throws Exception {
        InAppPurchaseManager manager = connectedManager();
        // The repository wraps the connected manager, so the details it loads come from the same
        // billing connection.
        InAppPurchaseRepository repository = new InAppPurchaseRepository(manager, new TaggedLogger("test"), Dispatchers.getUnconfined());
        Advertising plain = ad("a3", null);
        List<Advertising> ads = Arrays.asList(
                ad("a1", new PurchaseProduct.InAppPurchase("gems", BillingProductType.CONSUMABLE, "https://icon/gems.png")),
                ad("a2", new PurchaseProduct.SubscriptionPurchase("vip", BillingProductType.AUTO_RENEWABLE, null)),
                plain);

        // All three ads come back in their original order, each purchase replaced by store
        // details.
        List<Advertising> filtered = await(c -> repository.filterCampaigns(ads, c));

        // The InAppPurchase becomes PurchaseDetails that keep its id, type and icon URL and add
        // the store's price, micros and currency; a one-time product gets no offer token.
        PurchaseProduct.PurchaseDetails gems = (PurchaseProduct.PurchaseDetails) filtered.get(0).getInAppPurchase();
        assertEquals("gems", gems.getProductId());
        assertEquals(BillingProductType.CONSUMABLE, gems.getType());
        assertEquals("https://icon/gems.png", gems.getIconUrl());
        assertEquals("$0.99", gems.getPrice());
        assertEquals(Long.valueOf(990000L), gems.getPriceMicros());
        assertEquals("USD", gems.getCurrencyCode());
        assertNull(gems.getOfferToken());
        PurchaseProduct.PurchaseDetails vip = (PurchaseProduct.PurchaseDetails) filtered.get(1).getInAppPurchase();
        assertEquals(BillingProductType.AUTO_RENEWABLE, vip.getType());
        // The AUTO_RENEWABLE subscription gets its offer token from the store details.
        assertEquals("offer-vip", vip.getOfferToken());
        // An ad with no purchase comes back as the same object, not a copy.
        assertSame(plain, filtered.get(2));
    }
}
