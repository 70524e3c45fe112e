/*
 * Runs TrackerDispatcher with a single ConfigAdTracker over three stored events. One points to a
 * tracking path on the test server with a session macro, one carries the id adjust with a URL that
 * the default filter refuses, and one points to a different server path. AdService and SessionHost
 * are java.lang.reflect.Proxy objects: every SessionHost call returns the AdService proxy, and
 * every AdService call records its first argument as removed. The test expects just one request to
 * reach the server, with the macro filled from SessionIdHolder, and only "sent" passed on for
 * removal.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;

import backend.tormera.AdServerStandIn;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import okhttp3.OkHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stored tracker calls: only the filter's kind is called, macros filled, and only answered calls leave the store. */
@RunWith(RobolectricTestRunner.class)
public class TrackerDispatchTest {
    @Test
    public void allowedCallsAreMadeWithMacrosAndOnlyAnsweredOnesAreRemoved() throws Exception {
        AdServerStandIn server = new AdServerStandIn();
        List<Object> removed = new ArrayList<>();
        // The handler returns Unit.INSTANCE because that is what a Kotlin function returning Unit
        // gives back to its caller.
        AdService store = (AdService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AdService.class},
                (proxy, method, args) -> {
                    removed.addAll((List<?>) args[0]);
                    return Unit.INSTANCE;
                });
        SessionHost host = (SessionHost) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SessionHost.class},
                (proxy, method, args) -> store);
        SdkComponents ids = new SdkComponents();
        ids.network = new SessionIdHolder();
        HttpResourceLoader loader = new HttpResourceLoader(
                new NetworkConnectivityMonitor(RuntimeEnvironment.getApplication(), new TaggedLogger("test"), Dispatchers.getUnconfined()),
                new TaggedLogger("test"), new OkHttpClient());
        // DefaultTrackerFilter decides which of the event URLs this tracker calls at all.
        ConfigAdTracker tracker = new ConfigAdTracker(ids, loader, host, new DefaultTrackerFilter(), new TaggedLogger("test"), Dispatchers.getIO());
        TrackerDispatcher dispatcher = new TrackerDispatcher(List.of(tracker), new TaggedLogger("test"), Dispatchers.getIO());
        List<AdvertisingEvent> events = List.of(
                event("sent", server.baseUrl() + "/track/impression?s={session_id}"),
                event("adjust", "https://app.adjust.com/abc"),
                event("failed", server.baseUrl() + "/nothing"));

        // runBlocking returns only after dispatch finishes. The server is stopped after that, so
        // every request made during dispatch has been recorded.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> dispatcher.dispatch(events, c));
        server.stop();

        // {session_id} must be replaced by the session id held in ids.network.
        assertEquals(List.of("/track/impression?s=" + ids.network.getSessionId()), server.trackerCalls);
        assertEquals(List.of("sent"), removed);
    }

    private static AdvertisingEvent event(String id, String url) {
        return new AdvertisingEvent(id, "ad-1", "2026-01-01T00:00:00Z", AdEventType.IMPRESSION, url, "{}", "s", "c");
    }
}
