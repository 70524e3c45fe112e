/*
 * Runs HttpResourceLoader over a real OkHttpClient against an AdServerStandIn that accepts one key
 * for app.one, with the backend property pointing at it. A ConnectivityInterceptor on the client
 * asks a NetworkConnectivityMonitor built over Robolectric's ConnectivityManager, which setUp
 * marks as Wi-Fi. read wraps a GET in runBlocking, and failure returns the SdkException it throws
 * or fails the test.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import backend.tormera.AdServerStandIn;
import java.net.URL;
import java.util.Collections;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The HTTP client's error mapping: 2xx gives the body, other codes CodeException, no answer SimpleException. */
@RunWith(RobolectricTestRunner.class)
public class ResourceLoaderTest {
    /**
     * Manifest endpoint; each call appends the bundle id to be queried.
     */
    private static final String MANIFEST = "https://api.prod.adserver.example/api/v1/manifest/?bundle_id=";
    private AdServerStandIn server;
    private ConnectivityManager cm;
    private HttpResourceLoader loader;

    @Before
    public void setUp() throws Exception {
        server = new AdServerStandIn().allow("0123456789abcdef", "app.one");
        System.setProperty(BackendUrl.PROPERTY, server.baseUrl());
        Context app = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the active network a Wi-Fi transport in the shadow before the monitor is created,
        // so the monitor starts from that state.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // With the unconfined dispatcher, the monitor's work runs on the calling thread.
        NetworkConnectivityMonitor monitor = new NetworkConnectivityMonitor(app, new TaggedLogger("test"), Dispatchers.getUnconfined());
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ConnectivityInterceptor(monitor)).build();
        loader = new HttpResourceLoader(monitor, new TaggedLogger("test"), client);
    }

    @After
    public void tearDown() {
        System.clearProperty(BackendUrl.PROPERTY);
        server.stop();
    }

    private String read(String url) throws Exception {
        // The apiKey entry carries the same key the server allows for app.one.
        HttpRequest request = new HttpRequest.GetRequest(new URL(url), Collections.singletonMap("apiKey", "0123456789abcdef"));
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> loader.readText(request, cont));
    }

    private SdkException failure(String url) throws Exception {
        try {
            read(url);
        } catch (SdkException e) {
            return e;
        }
        // fail throws, so the null return is never reached.
        fail("no failure for " + url);
        return null;
    }

    @Test
    public void answersAreMappedToBodyCodeOrTransportFailure() throws Exception {
        assertTrue("the fixed host reaches the stand-in", read(MANIFEST + "app.one").contains("\"id\":\"ad-1\""));
        // The server recorded the query, which shows the bundle id got through unchanged.
        assertEquals("app.one", server.manifestQueries.get(0).get("bundle_id"));

        // app.two is not allowed for the key. The server's 409 becomes a CodeException whose
        // message is the status code.
        SdkException conflict = failure(MANIFEST + "app.two");
        assertTrue(conflict instanceof SdkException.CodeException);
        assertEquals("409", conflict.getMessage());
        // A path the server does not serve gives a 404, mapped the same way.
        SdkException notFound = failure(server.baseUrl() + "/nothing");
        assertTrue(notFound instanceof SdkException.CodeException);
        assertEquals("404", notFound.getMessage());

        // With the server stopped nothing answers, so the transport error surfaces as
        // SimpleException rather than a code.
        server.stop();
        assertTrue(failure(MANIFEST + "app.one") instanceof SdkException.SimpleException);
    }

    @Test
    public void offlineFailsBeforeConnecting() throws Exception {
        // With the active network info cleared, the call fails before any request leaves, as the
        // empty manifestQueries shows.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(failure(MANIFEST + "app.one") instanceof SdkException.SimpleException);
        assertTrue(server.manifestQueries.isEmpty());
    }
}
