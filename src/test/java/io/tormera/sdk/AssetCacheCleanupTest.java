/*
 * Checks that DefaultAdAssetCacheCleaner keeps the files that are still needed and deletes the
 * rest. The test uses an in-memory Room database and real files under filesDir/tormera. Each ad
 * gets a one-byte video in its own folder and a one-byte icon under images. Campaigns go into
 * AdvertisingStorage and rewards into RewardStore, both on the unconfined dispatcher, so their
 * suspend calls finish inside runBlocking. cleanUp must keep the files of campaigns that are not
 * outdated and of ads behind unclaimed rewards. It must delete the others and pass their
 * target-app packages to the app sheet's setItems. cleanAll must then remove the whole folder.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import androidx.room.Room;
import io.tormera.sdk.internal.storage.room.TormeraDatabase;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache keeps what active campaigns and unclaimed rewards need and drops the rest. */
@RunWith(RobolectricTestRunner.class)
public class AssetCacheCleanupTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The cache folder that cached() inspects and that cleanAll must delete.
     */
    private final File root = new File(app.getFilesDir(), "tormera");

    /**
     * Writes the files before building the ad, so cached() is true until cleanup removes them. The
     * Local asset path matches the video's path relative to root, and outdated marks the campaign
     * as expired or active.
     */
    private Advertising ad(String id, boolean outdated) throws Exception {
        File asset = new File(root, id + "/" + id + ".mp4");
        asset.getParentFile().mkdirs();
        Files.write(asset.toPath(), new byte[] {1});
        File image = new File(root, "images/" + id + ".png");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[] {1});
        List<String> none = Collections.emptyList();
        return new Advertising(id, Advertising.AdType.VAST, "video/mp4", 15, new AdvertisingSource("h", "m", "l"),
                new AdvertisingTracker(none, none, none, none, none, none, none, none, none, none),
                new AdvertisingConfig(1.0, null, null, false), new AdvertisingAuction(1.0, 1, "dsp"),
                new TargetApp("com.game." + id, "Game", "http://img/" + id + ".png"), null, "campaign", outdated,
                new Advertising.Asset.Local(id + "/" + id + ".mp4"));
    }

    /**
     * True while either the ad's folder or its icon is left, so the false assertions need both
     * gone.
     */
    private boolean cached(String id) {
        return new File(root, id).exists() || new File(root, "images/" + id + ".png").exists();
    }

    @Test
    public void cleanUpDropsExpiredAdsAndClaimedRewardsUnlessStillNeeded() throws Exception {
        // allowMainThreadQueries lets the DAOs run on the test thread, because the unconfined
        // dispatcher does not move work to another thread.
        TormeraDatabase db = Room.inMemoryDatabaseBuilder(app, TormeraDatabase.class).allowMainThreadQueries().build();
        AdvertisingStorage campaigns = new AdvertisingStorage(db.getEventDao(), new TaggedLogger("test"), Dispatchers.getUnconfined());
        RewardStore rewards = new RewardStore(db.getAdDao(), Dispatchers.getUnconfined());
        Advertising active = ad("active", false);
        Advertising expired = ad("expired", true);
        Advertising rewarded = ad("rewarded", true);
        Advertising claimed = ad("claimed", false);
        // Only three ads are saved as campaigns. "claimed" is reachable only through its reward,
        // and "rewarded" is outdated, so only its reward can keep it.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> campaigns.saveCampaigns(Arrays.asList(active, expired, rewarded), c));
        // The third argument is false for r1 and true for r2. Only r1's ad, "rewarded", must
        // survive cleanUp.
        for (MonetizationReward r : Arrays.asList(
                new MonetizationReward("r1", rewarded, false, 1L, AdFormat.REWARDED, null, true, false),
                new MonetizationReward("r2", claimed, true, 2L, AdFormat.REWARDED, null, true, false))) {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> rewards.saveEvent(r, c));
        }
        List<Object> releasedSheets = new ArrayList<>();
        // A dynamic proxy implements AdViewController. It records the list passed to setItems and
        // returns null for every call.
        AdViewController appSheet = (AdViewController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AdViewController.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setItems")) releasedSheets.addAll((List<?>) args[0]);
                    return null;
                });
        FileSystem fileSystem = new FileSystem(app, new TaggedLogger("test"));
        DefaultAdAssetCacheCleaner cleaner = new DefaultAdAssetCacheCleaner(new ConfigProvider(CurrentStateHolder.Companion.getInstance()),
                new AssetManager(fileSystem, new TaggedLogger("test")), new ImageCache(fileSystem, new TaggedLogger("test")),
                campaigns, rewards, appSheet, new TaggedLogger("test"));

        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> cleaner.cleanUp(c));
        assertTrue(cached("active"));
        assertTrue("an unclaimed reward still needs its ad", cached("rewarded"));
        assertFalse(cached("expired"));
        assertFalse(cached("claimed"));
        // The packages of both removed ads, the expired campaign's first, reach the app sheet; the
        // kept ads' packages do not.
        assertEquals(Arrays.asList("com.game.expired", "com.game.claimed"), releasedSheets);

        // cleanAll deletes root itself, not only its contents.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> cleaner.cleanAll(c));
        assertFalse(root.exists());
    }
}
