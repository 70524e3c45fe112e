/*
 * Saves four campaigns into an in-memory Room database and asks pickers built over the same shared
 * preferences for one ad at a time, checking which ad comes back and the local url of its session.
 * Pickers are rebuilt between picks, so the order must come from the stored history, not from one
 * picker's memory.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import androidx.room.Room;
import io.tormera.sdk.internal.storage.room.TormeraDatabase;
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

/** The fullscreen pick: highest cpi first among playable ads, each once until all were picked. */
@RunWith(RobolectricTestRunner.class)
public class AdSelectionTest {
    /**
     * The cpi goes into both the config and the auction; the id also names the target package.
     */
    private static Advertising ad(String id, double cpi, PurchaseProduct purchase, Advertising.Asset asset) {
        List<String> none = Collections.emptyList();
        return new Advertising(id, Advertising.AdType.VAST, "video/mp4", 15, new AdvertisingSource("h", "m", "l"),
                new AdvertisingTracker(none, none, none, none, none, none, none, none, none, none),
                new AdvertisingConfig(cpi, null, null, false), new AdvertisingAuction(cpi, 1, "dsp"),
                new TargetApp("com.game." + id, "Game", null), purchase, "campaign", false, asset);
    }

    /**
     * selectAd is a suspend function; runBlocking lets Java call it with the continuation and
     * blocks until it returns.
     */
    private static AdResponse pick(FilteredAdStore picker) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> picker.selectAd(c));
    }

    @Test
    public void picksByCpiSkippingUnplayableAndUnpricedAdsAndCyclesThroughTheRest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The unconfined dispatcher keeps storage work on the calling thread.
        AdvertisingStorage campaigns = new AdvertisingStorage(Room.inMemoryDatabaseBuilder(app, TormeraDatabase.class).build()
                .getEventDao(), new TaggedLogger("test"), Dispatchers.getUnconfined());
        // Only low and high can be picked: noAsset has cpi 5.0 but no local file, and unpriced, at
        // 9.0, carries an in-app purchase product.
        List<Advertising> ads = Arrays.asList(
                ad("low", 1.0, null, new Advertising.Asset.Local("low/low.mp4")),
                ad("high", 3.0, null, new Advertising.Asset.Local("high/high.mp4")),
                ad("noAsset", 5.0, null, Advertising.Asset.Empty.INSTANCE),
                ad("unpriced", 9.0, new PurchaseProduct.InAppPurchase("gems", BillingProductType.CONSUMABLE, null),
                        new Advertising.Asset.Local("unpriced/u.mp4")));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> campaigns.saveCampaigns(ads, c));
        AppStorage storage = new AppStorage(app.getSharedPreferences("picker", Context.MODE_PRIVATE), new TaggedLogger("test"));
        CampaignDaoProvider source = () -> campaigns;

        // The asset folder is joined with the ad's local path: high/high.mp4 becomes
        // /root/high/high.mp4.
        FilteredAdStore picker = new FilteredAdStore(AdPickerType.FULLSCREEN, storage, new AssetDirectory("/root"), source, new TaggedLogger("test"));
        AdResponse first = pick(picker);
        assertEquals("high", first.getAd().getId());
        assertEquals("/root/high/high.mp4", first.getSession().getUrl());
        // The history is stored per placement: a new picker goes on where the last one stopped,
        // and once every ad was picked it starts over.
        assertEquals("low", pick(new FilteredAdStore(AdPickerType.FULLSCREEN, storage, new AssetDirectory("/root"), source,
                new TaggedLogger("test"))).getAd().getId());
        assertEquals("high", pick(new FilteredAdStore(AdPickerType.FULLSCREEN, storage, new AssetDirectory("/root"), source,
                new TaggedLogger("test"))).getAd().getId());
        // BANNER keeps its own history in the same storage, so it starts again at the highest cpi.
        assertEquals("high", pick(new FilteredAdStore(AdPickerType.BANNER, storage, new AssetDirectory("/root"), source,
                new TaggedLogger("test"))).getAd().getId());
    }
}
