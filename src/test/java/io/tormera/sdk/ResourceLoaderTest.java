package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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
    private HttpServer server;
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private ConnectivityManager cm;
    private HttpResourceLoader loader;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().toString());
            String last = exchange.getRequestURI().getPath().replaceAll(".*/", "");
            int code = last.matches("\\d{3}") ? Integer.parseInt(last) : 200;
            byte[] body = ("ok " + exchange.getRequestHeaders().getFirst("apiKey")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        NetworkConnectivityMonitor monitor = new NetworkConnectivityMonitor(app, new TaggedLogger("test"), Dispatchers.getUnconfined());
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ConnectivityInterceptor(monitor)).build();
        loader = new HttpResourceLoader(monitor, new TaggedLogger("test"), client);
    }

    @After
    public void tearDown() {
        System.clearProperty(BackendUrl.PROPERTY);
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private String read(String url) throws Exception {
        HttpRequest request = new HttpRequest.GetRequest(new URL(url), Collections.singletonMap("apiKey", "k"));
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> loader.readText(request, cont));
    }

    private SdkException failure(String url) throws Exception {
        try {
            read(url);
        } catch (SdkException e) {
            return e;
        }
        fail("no failure for " + url);
        return null;
    }

    @Test
    public void answersAreMappedToBodyCodeOrTransportFailure() throws Exception {
        assertEquals("ok k", read(base() + "/api/v1/manifest/?bundle_id=a"));

        SdkException conflict = failure(base() + "/api/v1/manifest/409");
        assertTrue(conflict instanceof SdkException.CodeException);
        assertEquals("409", conflict.getMessage());
        SdkException serverError = failure(base() + "/500");
        assertTrue(serverError instanceof SdkException.CodeException);
        assertEquals("500", serverError.getMessage());

        int port = server.getAddress().getPort();
        server.stop(0);
        assertTrue(failure("http://127.0.0.1:" + port + "/") instanceof SdkException.SimpleException);
    }

    @Test
    public void offlineFailsBeforeConnectingAndTheSettingPointsFixedHostsAtTheStandIn() throws Exception {
        System.setProperty(BackendUrl.PROPERTY, base());
        assertEquals("ok k", read("https://api.prod.adserver.example/api/v1/manifest/?a=1"));
        assertEquals("/api/v1/manifest/?a=1", paths.get(0));

        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(failure(base() + "/") instanceof SdkException.SimpleException);
        assertEquals(1, paths.size());
    }
}
