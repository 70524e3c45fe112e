/*
 * Assembles a full ad-show controller from the SDK's real parts over an in-memory campaign
 * database holding one playable ad, then shows a rewarded ad from a plain activity. The started
 * intent must resolve to a communication registered under the id in its extra, and creating and
 * destroying the ad activity with that intent must leave the registry empty. The listener and
 * cleaner are inert so only the registry is checked.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.room.Room;
import io.tormera.sdk.internal.monitor.AppStateMonitor;
import io.tormera.sdk.internal.storage.room.TormeraDatabase;
import io.tormera.sdk.open.ads.AdActivity;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import okhttp3.OkHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A show registers its communication under the id the ad activity gets, and the activity removes it under that id. */
@RunWith(RobolectricTestRunner.class)
public class AdShowRegistryTest {
    /**
     * Every suspend method returns Unit at once, so no asset cleanup runs during the show.
     */
    private static final AdAssetCacheCleaner NO_CLEANUP = new AdAssetCacheCleaner() {
        public Object clean(List<Advertising> ads, Continuation<? super Unit> c) { return Unit.INSTANCE; }
        public Object cleanAll(Continuation<? super Unit> c) { return Unit.INSTANCE; }
        public Object cleanUp(Continuation<? super Unit> c) { return Unit.INSTANCE; }
        public Object removeAssets(List<MonetizationReward> rewards, Continuation<? super Unit> c) { return Unit.INSTANCE; }
    };

    @Test
    public void communicationIsPutResolvedAndRemovedUnderOneKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TaggedLogger log = new TaggedLogger("test");
        CoroutineDispatcher now = Dispatchers.getUnconfined();
        // The session host, settings and network monitor are the SDK's shared instances for this
        // application.
        SessionHost host = TormeraSdk.INSTANCE.getSessionHost(app);
        ConfigProvider config = TormeraSdk.INSTANCE.getAppSettings(app);
        NetworkConnectivityMonitor network = TormeraSdk.INSTANCE.getNetworkMonitor(app);
        AppStateMonitor appState = new AppStateMonitor(log, now, ProcessLifecycleOwner.get());
        BreathMonitor monitor = new BreathMonitor(0L, TormeraSdk.INSTANCE.getBatteryMonitor(app), network, appState,
                host.getAdUnit(), log);
        AppSheetManager sheet = new AppSheetManager(network, config, app, log, now, now);
        // A preferences file of its own, so the picker history starts empty here.
        AppStorage storage = new AppStorage(app.getSharedPreferences("show", 0), log);

        List<String> none = Collections.emptyList();
        Advertising ad = new Advertising("ad", Advertising.AdType.VAST, "video/mp4", 15, new AdvertisingSource("h", "m", "l"),
                new AdvertisingTracker(none, none, none, none, none, none, none, none, none, none),
                new AdvertisingConfig(1.0, null, null, false), new AdvertisingAuction(1.0, 1, "dsp"),
                new TargetApp("com.game.ad", "Game", null), null, "campaign", false, new Advertising.Asset.Local("ad/ad.mp4"));
        AdvertisingStorage campaigns = new AdvertisingStorage(Room.inMemoryDatabaseBuilder(app, TormeraDatabase.class).build()
                .getEventDao(), log, now);
        // The single ad has a local asset and no purchase product, so the fullscreen picker can
        // choose it.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> campaigns.saveCampaigns(Collections.singletonList(ad), c));
        CampaignDaoProvider source = () -> campaigns;

        // The lambda for rewarded shows calls its callback's onDismiss at once, and url -> true
        // accepts every url.
        AdShowController controller = new AdShowController(monitor, host,
                new AdAssetCacheManager(monitor, host.getSettings(), NO_CLEANUP, sheet, config, log, now),
                new AdFilterFactory(config, monitor),
                new FilteredAdStore(AdPickerType.FULLSCREEN, storage, new AssetDirectory("/root"), source, log), sheet, config,
                NO_CLEANUP, new CachedImageLoader(new HttpResourceLoader(network, log, new OkHttpClient()),
                        new ImageCache(new FileSystem(app, log), log), log),
                (rewarded, activity, callback) -> callback.onDismiss(),
                new InAppPurchaseManager(app, monitor, storage, host.getAdUnit(), log, now), url -> true, log);

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // All callbacks are empty: the test checks the registry, not what the listener hears.
        ShowListener listener = new ShowListener() {
            public void onShowImpression(String impressionId) { }
            public void onUserPurchasedProducts(List<String> productIds) { }
            public void onShowCompleted() { }
            public void onShowFailed(ShowError error) { }
            public void onUserEarnedReward(TormeraReward reward) { }
        };
        // Blocks until showAd returns; by then the ad activity's intent has been started on the
        // game activity.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> controller.showAd(game, AdFormat.REWARDED, listener, c));

        Intent started = shadowOf(game).getNextStartedActivity();
        // Looked up from the intent, then checked both ways: the extra equals the communication's
        // id, and the registry holds this same object under that id.
        AdActivityCommunication communication = AdActivityRegistry.IntentResolver.resolveCommunication(started);
        assertEquals(communication.getId(), started.getStringExtra("AD_ACTIVITY_ID_INTENT_KEY"));
        assertSame(communication, AdActivityRegistry.IntentResolver.getCommunications().get(communication.getId()));

        // Creating and destroying the ad activity with the same intent must take its entry out;
        // empty means no other show is left registered in this JVM.
        Robolectric.buildActivity(AdActivity.class, started).create().destroy();
        assertTrue(AdActivityRegistry.IntentResolver.getCommunications().isEmpty());
    }
}
