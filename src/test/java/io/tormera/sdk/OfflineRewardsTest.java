/*
 * Checks checkOfflineRewards against a RewardStore over an in-memory Room database with an
 * unconfined dispatcher, so saves run on the calling thread. Three rewards sharing one ad are
 * saved, and the result must give the claimed one in the first list and the other two in the
 * second. A second, empty store must give two empty lists.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;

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

@RunWith(RobolectricTestRunner.class)
public class OfflineRewardsTest {

    @Test
    public void checkOfflineRewardsSplitsStoredRewardsByClaimed() throws Exception {
        // In-memory Room gives each store its own database and leaves no files. It needs
        // Robolectric's application as context.
        RewardStore store = new RewardStore(Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TormeraDatabase.class)
                .build().getAdDao(), Dispatchers.getUnconfined());
        List<String> none = Collections.emptyList();
        Advertising ad = new Advertising("a1", Advertising.AdType.VAST, "video/mp4", 30, new AdvertisingSource("h.mp4", "m.mp4", "l.mp4"),
                new AdvertisingTracker(none, none, none, none, none, none, none, none, none, none),
                new AdvertisingConfig(2.5, null, new AdvertisingConfig.Prompt(true, true), false), new AdvertisingAuction(0.5, 7, "dsp"),
                new TargetApp("com.game", "Store", null), null, "campaign", false, new Advertising.Asset.Local("/cache/a1.mp4"));
        // Only r2 has the third argument true, and it is the one listed as claimed. r1 and r3 both
        // land in the unclaimed list even though their last two flags differ.
        for (MonetizationReward r : Arrays.asList(
                new MonetizationReward("r1", ad, false, 1L, AdFormat.INTERSTITIAL, PlacementKind.ENDSCREEN, true, false),
                new MonetizationReward("r2", ad, true, 2L, AdFormat.REWARDED, null, true, true),
                new MonetizationReward("r3", ad, false, 3L, AdFormat.REWARDED, PlacementKind.OVERLAY, false, false))) {
            // saveEvent is a suspend function; runBlocking waits for each write before the next
            // one.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> store.saveEvent(r, c));
        }

        assertEquals(new TormeraRewards(Collections.singletonList("r2"), Arrays.asList("r1", "r3")),
                OfflineRewardsKt.checkOfflineRewards(store));
        // Nothing stored: both lists empty, not null.
        assertEquals(new TormeraRewards(none, none), OfflineRewardsKt.checkOfflineRewards(
                new RewardStore(Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TormeraDatabase.class)
                        .build().getAdDao(), Dispatchers.getUnconfined())));
    }
}
