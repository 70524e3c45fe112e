/*
 * Checks that the Room database behind the SDK stores and returns its records intact: campaigns
 * through AdvertisingStorage, tracker and analytic event queues through their DAOs, rewards
 * through RewardStore, and a version 1 file opened by TormeraDatabase.Companion.build. Most tests
 * build a new in-memory database, so each one starts empty. Java cannot call suspend functions
 * directly, so await and get run them inside runBlocking and pass along its continuation. The
 * migration test writes an old schema with raw SQLite, then checks both the rows that survive and
 * that each table's layout matches a fresh database.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import androidx.room.Room;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent;
import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent;
import io.tormera.sdk.internal.storage.database.StorableReward;
import io.tormera.sdk.internal.storage.room.TormeraDatabase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorsKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies an Android runtime on the JVM, so Room and SQLite run without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class TormeraDatabaseTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * runBlocking runs the lambda as a coroutine on the calling thread and blocks until it
     * returns. The lambda gets that coroutine's continuation, and passing it as the last argument
     * is how a Kotlin suspend method is invoked from Java.
     */
    private static <T> T await(Function2<CoroutineScope, Continuation<? super T>, Object> call) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, call);
    }

    /**
     * Adapts a method reference whose only parameter is a continuation, so a no-argument suspend
     * call such as dao::fetchAll can be passed as is. The unchecked cast narrows Continuation<?
     * super T> to Continuation<T>. Generics are erased at runtime, so the cast never fails.
     */
    @SuppressWarnings("unchecked")
    private static <T> T get(Function1<Continuation<T>, Object> read) throws InterruptedException {
        return await((s, c) -> read.invoke((Continuation<T>) c));
    }

    /**
     * Each call returns a separate database that lives only in memory, so no test sees another
     * test's rows and nothing is left on disk.
     */
    private TormeraDatabase memoryDb() {
        return Room.inMemoryDatabaseBuilder(app, TormeraDatabase.class).build();
    }

    /**
     * Builds a campaign in which only the id, purchase, outdated flag, asset and config vary. The
     * campaign id is derived from the id, so "a1" gives "campaign-a1". Of the ten tracker lists,
     * the first and last hold URLs and the eight between are empty.
     */
    private static Advertising ad(String id, PurchaseProduct purchase, boolean outdated, Advertising.Asset asset, AdvertisingConfig config) {
        List<String> none = Collections.emptyList();
        return new Advertising(id, Advertising.AdType.VAST, "video/mp4", 30, new AdvertisingSource("h.mp4", "m.mp4", "l.mp4"),
                new AdvertisingTracker(Arrays.asList("https://t.example/i?a=1", "https://t.example/i2"), none, none, none, none,
                        none, none, none, none, Arrays.asList("https://t.example/end")),
                config, new AdvertisingAuction(0.5, 7, "dsp"), new TargetApp("com.game", "Store", null), purchase,
                "campaign-" + id, outdated, asset);
    }

    /**
     * The two campaigns differ in every optional part: one has full purchase details, a local
     * asset, and skip and prompt settings, while the other has a plain in-app purchase, the empty
     * asset, null skip and prompt, and is outdated.
     */
    @Test
    public void campaignsSurviveASaveAndLoad() throws Exception {
        // The unconfined dispatcher starts storage work on the calling thread, so it does not wait
        // for another thread inside await.
        AdvertisingDao dao = memoryDb().getEventDao();
        AdvertisingStorage storage = new AdvertisingStorage(dao, new TaggedLogger("test"), Dispatchers.getUnconfined());
        // The sixth purchase argument is null, and it is the one value the purchase comparison
        // further down leaves out.
        Advertising loaded = ad("a1", new PurchaseProduct.PurchaseDetails("gems", BillingProductType.AUTO_RENEWABLE, "https://t.example/icon",
                        "Gems", "1.99", null, 1990000L, "EUR", "offer"), false, new Advertising.Asset.Local("/cache/a1.mp4"),
                new AdvertisingConfig(2.5, new AdvertisingConfig.Skip(5, 3), new AdvertisingConfig.Prompt(true, false), true));
        // This campaign is marked outdated, so the test expects it among the expired campaigns and
        // not the active ones.
        Advertising plain = ad("a2", new PurchaseProduct.InAppPurchase("coins", BillingProductType.CONSUMABLE, null), true,
                Advertising.Asset.Empty.INSTANCE, new AdvertisingConfig(1.0, null, null, false));
        await((s, c) -> storage.saveCampaigns(Arrays.asList(loaded, plain), c));
        // Two separate reads must compare equal, which requires the stored row types to compare by
        // value.
        assertEquals("the same rows read twice", get(dao::fetchAll), get(dao::fetchAll));

        List<Advertising> active = get(storage::getActiveCampaigns);
        assertEquals(1, active.size());
        Advertising back = active.get(0);
        // Comparing eleven values as two lists shows every mismatch in one failure message. The
        // asset is compared through its path string, not as the Asset object.
        assertEquals(Arrays.asList(loaded.getId(), loaded.getType(), loaded.getContentType(), loaded.getDuration(), loaded.getSource(),
                        loaded.getTracker(), loaded.getConfig(), loaded.getAuction(), loaded.getTargetApp(), loaded.getCampaignId(), "/cache/a1.mp4"),
                Arrays.asList(back.getId(), back.getType(), back.getContentType(), back.getDuration(), back.getSource(),
                        back.getTracker(), back.getConfig(), back.getAuction(), back.getTargetApp(), back.getCampaignId(), back.getAssetPath()));
        // The cast throws if the stored purchase comes back as a different subtype, which fails
        // the test.
        PurchaseProduct.PurchaseDetails product = (PurchaseProduct.PurchaseDetails) back.getInAppPurchase();
        assertEquals(Arrays.asList("gems", BillingProductType.AUTO_RENEWABLE, "https://t.example/icon", "Gems", "1.99", 1990000L, "EUR", "offer"),
                Arrays.asList(product.getProductId(), product.getType(), product.getIconUrl(), product.getName(), product.getPrice(),
                        product.getPriceMicros(), product.getCurrencyCode(), product.getOfferToken()));

        Advertising expired = get(storage::getExpiredCampaigns).get(0);
        assertEquals(plain.getConfig(), expired.getConfig());
        assertTrue(expired.getInAppPurchase() instanceof PurchaseProduct.InAppPurchase);
        // The Empty singleton must come back as the same value, not as a local asset with no path.
        assertEquals(Advertising.Asset.Empty.INSTANCE, expired.getAsset());

        await((s, c) -> storage.removeCampaigns(Collections.singletonList(loaded), c));
        List<Advertising> left = get(storage::getCampaigns);
        assertEquals(Collections.singletonList("a2"), Arrays.asList(left.get(0).getId()));
    }

    /**
     * Room is made to run queries and transactions on the calling thread. The storage's dispatcher
     * does not run anything: it only appends each task to io. The save is awaited before io is
     * drained, so any work clear() queued runs only after the save, and the test expects the
     * campaign to still be there afterwards.
     */
    @Test
    public void campaignsSavedRightAfterAClearStay() throws Exception {
        TormeraDatabase db = Room.inMemoryDatabaseBuilder(app, TormeraDatabase.class).allowMainThreadQueries()
                .setQueryExecutor(Runnable::run).setTransactionExecutor(Runnable::run).build();
        List<Runnable> io = new ArrayList<>();
        // ExecutorsKt.from turns io::add into a CoroutineDispatcher. Tasks dispatched to it wait
        // in the list, in order, until the loop below runs them.
        AdvertisingStorage storage = new AdvertisingStorage(db.getEventDao(), new TaggedLogger("test"), ExecutorsKt.from(io::add));
        // clear() takes no continuation and is not awaited, so any work it hands to the dispatcher
        // stays queued in io.
        storage.clear();
        await((s, c) -> storage.saveCampaigns(Collections.singletonList(ad("a1", null, false, Advertising.Asset.Empty.INSTANCE,
                new AdvertisingConfig(1.0, null, null, false))), c));
        while (!io.isEmpty()) io.remove(0).run(); // the IO threads' turn comes after the save
        assertEquals(1, get(storage::getCampaigns).size());
    }

    /**
     * Rows are passed in newest first, and the test expects them read back in timestamp order (100
     * before 200, and 10 before 20). Removing by id drops only the listed rows, and flushPending
     * empties what is left.
     */
    @Test
    public void eventQueuesReturnRowsOldestFirstUntilRemoved() throws Exception {
        TormeraDatabase db = memoryDb();
        AdEventStorage trackers = db.getAssetDao();
        StorableAdvertisingEvent late = new StorableAdvertisingEvent("t2", "a1", 200L, "impression", "https://t.example/2", null, "s", null);
        StorableAdvertisingEvent early = new StorableAdvertisingEvent("t1", "a1", 100L, "click", "https://t.example/1", "{\"k\":\"v\"}", null, "u");
        // A one-element array gives the lambda a counter it can change, since a Java lambda can
        // only capture effectively final locals.
        int[] told = {0};
        // The observer returns Unit.INSTANCE because it implements a Kotlin function that returns
        // Unit.
        trackers.addObserver(StorableAdvertisingEvent.class, () -> { told[0]++; return Unit.INSTANCE; });
        await((s, c) -> trackers.notifyObservers(new StorableAdvertisingEvent[] {late, early}, c));
        // Two rows stored in one call must cause exactly one notification, not one per row.
        assertEquals(1, told[0]);
        assertEquals(Arrays.asList(early, late), get(trackers::fetchAll));
        await((s, c) -> trackers.processInChunks(Collections.singletonList("t1"), c));
        assertEquals(Collections.singletonList(late), get(trackers::fetchAll));
        // flushPending has to clear t2 as well, even though that row's id was never passed for
        // removal.
        await((s, c) -> trackers.flushPending(c));
        assertTrue(get(trackers::fetchAll).isEmpty());

        AnalyticEventDao analytics = db.getSessionDao();
        StorableAnalyticEvent second = new StorableAnalyticEvent("e2", "shown", 20L, "s", "c", null, EventPriority.HIGHEST);
        StorableAnalyticEvent first = new StorableAnalyticEvent("e1", "init", 10L, null, null, "{}", EventPriority.LOWEST);
        await((s, c) -> analytics.notifyObservers(new StorableAnalyticEvent[] {second, first}, c));
        // The analytic events are also stored second first, and the test expects them read back
        // first first.
        assertEquals(Arrays.asList(first, second), get(analytics::fetchAll));
        await((s, c) -> analytics.processInChunks(Collections.singletonList("e2"), c));
        assertEquals(Collections.singletonList(first), get(analytics::fetchAll));
    }

    /**
     * Both rewards point to the same campaign. Only the first is saved as unprocessed, so
     * getEvents(false) is expected to return just r1.
     */
    @Test
    public void rewardStoreKeepsRewardsWithTheirAdUntilRemoved() throws Exception {
        RewardStore store = new RewardStore(memoryDb().getAdDao(), Dispatchers.getUnconfined());
        Advertising ad = ad("a1", new PurchaseProduct.PurchaseDetails("gems", BillingProductType.CONSUMABLE, "https://t.example/icon", "Gems", "1.99", null, null, null, null),
                false, new Advertising.Asset.Local("/cache/a1.mp4"), new AdvertisingConfig(2.5, null, new AdvertisingConfig.Prompt(true, true), false));
        MonetizationReward open = new MonetizationReward("r1", ad, false, 5L, AdFormat.INTERSTITIAL, PlacementKind.ENDSCREEN, true, false);
        MonetizationReward done = new MonetizationReward("r2", ad, true, 6L, AdFormat.REWARDED, null, false, true);
        await((s, c) -> store.saveEvent(open, c));
        await((s, c) -> store.saveEvent(done, c));

        List<MonetizationReward> pending = await((s, c) -> store.getEvents(false, c));
        MonetizationReward back = pending.get(0);
        // Besides the reward's own fields, the comparison reads the nested campaign's tracker,
        // config, asset path and purchase name, so the ad must survive being stored inside the
        // reward row.
        assertEquals(Arrays.asList("r1", 5L, AdFormat.INTERSTITIAL, PlacementKind.ENDSCREEN, true, false, ad.getTracker(), ad.getConfig(), "/cache/a1.mp4", "Gems"),
                Arrays.asList(back.getId(), back.getTimestamp(), back.getAdType(), back.getClickSource(), back.getOpportunityTracked(), back.getClickTracked(),
                        back.getAd().getTracker(), back.getAd().getConfig(), back.getAd().getAssetPath(),
                        ((PurchaseProduct.PurchaseDetails) back.getAd().getInAppPurchase()).getName()));
        assertEquals(1, pending.size());

        // Saving under the same id replaces the row.
        back.setProcessed(true);
        await((s, c) -> store.saveEvent(back, c));
        // The cast is needed because, used this way, await's T is inferred as Object.
        assertTrue(((List<?>) await((s, c) -> store.getEvents(false, c))).isEmpty());
        // Two rows in total show that the second save of r1 did not add a third row.
        assertEquals(2, get(store::getAllEvents).size());
        List<MonetizationReward> all = get(store::getAllEvents);
        await((s, c) -> store.removeEvents(all, c));
        assertTrue(get(store::getAllEvents).isEmpty());
    }

    /**
     * Writes a version 1 file with plain SQLiteDatabase, under the name and path Room uses for
     * this database. Room therefore sees only the old schema and its rows when it opens the file.
     */
    @Test
    public void version1DatabaseMigratesTo6KeepingItsRows() throws Exception {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(TormeraDatabase.NAME), null);
        // In the old schema, nested objects are flattened into prefixed columns, and there is no
        // purchase column. That is why the migrated campaign is expected to have a null in-app
        // purchase.
        old.execSQL("CREATE TABLE StorableAdvertising (id TEXT NOT NULL, type TEXT NOT NULL, contentType TEXT NOT NULL, duration INTEGER NOT NULL,"
                + " campaignId TEXT, isOutdated INTEGER NOT NULL, sourcehigh TEXT, sourcemid TEXT, sourcelow TEXT, trackerimpression TEXT,"
                + " trackerrewardClick TEXT, trackerrewardImpression TEXT, trackerskip TEXT, trackeradReward TEXT, trackervideoStart TEXT,"
                + " trackervideo1stQuartile TEXT, trackervideoMidpoint TEXT, trackervideo3rdQuartile TEXT, trackervideoEnd TEXT, configcpi REAL,"
                + " configaudioMuted INTEGER, configskipcountdown INTEGER, configskipdelay INTEGER, configpromptplayback INTEGER,"
                + " configpromptdismiss INTEGER, auctionbidCpi REAL, auctionbidCpm INTEGER, auctionplatform TEXT, targetAppstoreId TEXT,"
                + " targetAppiconUrl TEXT, targetAppstoreName TEXT, assetisMissing INTEGER, assetcontentPath TEXT, assetassetPath TEXT, PRIMARY KEY(id))");
        old.execSQL("CREATE TABLE StorableAdvertisingEvent (id TEXT NOT NULL, advertisingId TEXT NOT NULL, timestamp INTEGER NOT NULL,"
                + " eventType TEXT NOT NULL, tracker TEXT NOT NULL, payload TEXT, sessionId TEXT, userId TEXT, PRIMARY KEY(id))");
        old.execSQL("CREATE TABLE StorableAnalyticEvent (id TEXT NOT NULL, name TEXT NOT NULL, timestamp INTEGER NOT NULL, sessionId TEXT,"
                + " cookieId TEXT, payload TEXT, PRIMARY KEY(id))");
        old.execSQL("CREATE TABLE StorableReward (id TEXT NOT NULL, ad TEXT NOT NULL, didHide INTEGER NOT NULL, timestamp INTEGER NOT NULL, PRIMARY KEY(id))");
        // A SQL string literal holding a one-URL JSON array, repeated for each of the ten tracker
        // columns.
        String list = "'[\"https://t.example/x\"]'";
        // Values follow the column order, so the skip countdown column holds 5, which is the value
        // read back after migration.
        old.execSQL("INSERT INTO StorableAdvertising VALUES ('a1', 'video', 'video/mp4', 30, 'c1', 0, 'h', 'm', 'l', " + String.join(", ", Collections.nCopies(10, list))
                + ", 2.5, 1, 5, 3, 1, 0, 0.5, 7, 'dsp', 'com.game', NULL, 'Store', 0, NULL, '/cache/a1.mp4')");
        // The first event's tracker URL uses the SDK's own trackers path and the second points at
        // another host. After migration, only "other" is expected to remain.
        old.execSQL("INSERT INTO StorableAdvertisingEvent VALUES ('own', 'a1', 1, 'click', 'https://api.prod.sdk.example/api/v1/trackers/1', NULL, NULL, NULL)");
        old.execSQL("INSERT INTO StorableAdvertisingEvent VALUES ('other', 'a1', 2, 'click', 'https://t.example/1', NULL, NULL, NULL)");
        // The old analytic table has no priority column, and the row is expected to come back with
        // MEDIUM.
        old.execSQL("INSERT INTO StorableAnalyticEvent VALUES ('e1', 'init', 1, NULL, NULL, NULL)");
        old.execSQL("INSERT INTO StorableReward VALUES ('r1', '{}', 0, 9)");
        // setVersion writes SQLite's user_version, which Room reads as the schema version to
        // migrate from. Closing releases the file before Room opens it.
        old.setVersion(1);
        old.close();

        TormeraDatabase db = TormeraDatabase.Companion.build(app);
        List<Advertising> ads = get(new AdvertisingStorage(db.getEventDao(), new TaggedLogger("test"), Dispatchers.getUnconfined())::getCampaigns);
        assertEquals(Arrays.asList("a1", 5, "/cache/a1.mp4"),
                Arrays.asList(ads.get(0).getId(), ads.get(0).getConfig().getSkip().getCountdown(), ads.get(0).getAssetPath()));
        assertNull(ads.get(0).getInAppPurchase());
        assertEquals(Collections.singletonList("other"), Arrays.asList(get(db.getAssetDao()::fetchAll).get(0).id));
        assertEquals(1, get(db.getAssetDao()::fetchAll).size());
        assertEquals(EventPriority.MEDIUM, get(db.getSessionDao()::fetchAll).get(0).priority);
        // The old row's four values come through, with didHide 0 read as false. The last four
        // fields are the values expected in the columns that the old table lacked.
        assertEquals(Collections.singletonList(new StorableReward("r1", "{}", false, 9L, "REWARDED", null, true, false)), get(db.getAdDao()::fetchAll));

        // The migrated schema is the one a new database gets.
        SupportSQLiteDatabase migrated = db.getOpenHelper().getWritableDatabase();
        // The in-memory database gets its schema straight from Room's entities. TableInfo.read
        // collects columns, foreign keys and indices, so equality means the migrated tables have
        // exactly that layout.
        SupportSQLiteDatabase fresh = memoryDb().getOpenHelper().getWritableDatabase();
        for (String table : Arrays.asList("StorableAdvertising", "StorableAdvertisingEvent", "StorableAnalyticEvent", "StorableReward")) {
            assertEquals(TableInfo.read(fresh, table), TableInfo.read(migrated, table));
        }
        // TableInfo.read of a table that does not exist has no columns on both sides, so this
        // check stops the loop above from passing with nothing in it.
        assertFalse(TableInfo.read(fresh, "StorableReward").columns.isEmpty());
        db.close();
    }
}
