package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import androidx.startup.InitializationProvider;
import backend.tormera.AdServerStandIn;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 7's first job: initialize through TormeraAds against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitializeTest {
    private static final String KEY = "0123456789abcdef";
    private final AdServerStandIn server;
    private final List<Object> results = new CopyOnWriteArrayList<>();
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
        server = new AdServerStandIn().allow(KEY, "and.matchgames.zenblossom");
        System.setProperty("tormera.backend.url", server.baseUrl());
    }

    @After
    public void tearDown() {
        TormeraAds.Companion.cleanup();
        server.stop();
        System.clearProperty("tormera.backend.url");
    }

    /** The first result the listener got on Main, waiting up to 30 s. */
    private Object await() throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return results.isEmpty() ? null : results.remove(0);
    }

    @Test
    public void initializeFailsOnABadKeyThenSyncsManifestAndAssetsBeforeReportingInitialized() throws Exception {
        Robolectric.setupContentProvider(InitializationProvider.class, "and.matchgames.zenblossom.androidx-startup");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        TormeraAds.Companion.initialize(activity, "0123456789abcde ", listener);
        assertEquals(InitError.Type.INVALID_API_KEY, await());
        assertTrue("a malformed key asks the server nothing", server.manifestQueries.isEmpty());

        // The server answers 409 to a key it does not know for this bundle id.
        TormeraAds.Companion.initialize(activity, "fedcba9876543210", listener);
        assertEquals(InitError.Type.INVALID_API_KEY_FOR_BUNDLE_ID, await());

        TormeraAds.Companion.initialize(activity, KEY, listener);
        assertEquals("initialized", await());
        assertEquals("and.matchgames.zenblossom", server.manifestQueries.get(1).get("bundle_id"));
        assertTrue(new File(activity.getFilesDir(), "tormera/ad-1/ad-1.mp4").length() > 0);
        List<Advertising> stored = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> SessionHostNamesKt.adStore(TormeraSdk.INSTANCE.getSessionHost(activity)).getCampaigns(c));
        assertEquals("ad-1/ad-1.mp4", stored.get(0).getAssetPath());
        assertNotNull(TormeraSdk.INSTANCE.getStorage(activity).getManifestStorage().getManifest());
        assertTrue("nothing more than one answer per call", results.isEmpty());
    }
}
