// Stand-in for the ad server that io.tormera.sdk talks to (manifest, assets, analytics, trackers):
// a plain local HTTP server on 127.0.0.1 that keeps what it receives. Reached through the system
// property tormera.backend.url (see io.tormera.sdk.BackendUrl).
package backend.tormera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdServerStandIn {
    /** A 1x1 image, for the icons. */
    private static final byte[] PNG = png();
    private final HttpServer server;
    private final Map<String, String> bundleByKey = new ConcurrentHashMap<>();
    /** Query maps of the manifest requests, bodies of the analytics posts, paths of tracker and asset calls. */
    public final List<Map<String, String>> manifestQueries = new CopyOnWriteArrayList<>();
    public final List<String> analyticsBodies = new CopyOnWriteArrayList<>();
    public final List<String> trackerCalls = new CopyOnWriteArrayList<>();
    public final List<String> assetCalls = new CopyOnWriteArrayList<>();
    /** When not 0, the manifest is answered with this status; the manifest's tracker batch limit. */
    public volatile int manifestStatus;
    public volatile int trackerLimit = 20;
    /** A test's own switch: the ad then sells an in-app product, not an app (so there is no banner ad). */
    public volatile boolean purchaseAdOnly;
    /** A test's own switch: the manifest turns on the app sheet, opened by itself a second into the show. */
    public volatile boolean autoAppSheet;
    /** A test's own switch: ad-2's in-app product type. */
    public volatile String purchaseType = "inapp";

    public AdServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/manifest/", this::manifest);
        server.createContext("/api/v1/analytics/", exchange -> {
            analyticsBodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/track/", exchange -> {
            trackerCalls.add(exchange.getRequestURI().toString());
            send(exchange, 200, new byte[0]);
        });
        server.createContext("/assets/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            assetCalls.add(path);
            send(exchange, 200, path.endsWith(".png") ? PNG : ("asset " + path).getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    /** The apiKey is known for this bundle id only; any other pair gets 409. */
    public AdServerStandIn allow(String apiKey, String bundleId) {
        bundleByKey.put(apiKey, bundleId);
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void manifest(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        manifestQueries.add(query);
        String key = exchange.getRequestHeaders().getFirst("apiKey");
        String bundle = query.get("bundle_id");
        if (manifestStatus != 0) {
            send(exchange, manifestStatus, new byte[0]);
            return;
        }
        if (key == null || bundle == null || !bundle.equals(bundleByKey.get(key))) {
            send(exchange, 409, new byte[0]);
            return;
        }
        send(exchange, 200, manifestJson(bundle).getBytes(StandardCharsets.UTF_8));
    }

    /** Two video ads for the asking app (ad-1 with its target app, also the banner ad; ad-2 selling an in-app product), their assets, icons and trackers served here. */
    private String manifestJson(String bundle) {
        String base = baseUrl();
        return "{\"config\":{\"session_timeout\":30},"
                + "\"analytics\":{\"bundle_id\":\"" + bundle + "\",\"claim_reward_storing_enabled\":true,"
                + (autoAppSheet ? "\"ad_auto_appsheet_enabled\":true,\"ad_completion_automatic_appsheet_delay\":1," : "")
                + "\"is_external_analytics_enabled\":true},"
                + "\"product\":{\"tracker\":{\"timeout\":30,\"limit\":" + trackerLimit + "}},"
                + "\"configuration\":{\"limits\":{\"global\":{\"max_ads\":10}},"
                + "\"ad_options\":{\"global\":{\"skip_enabled\":true,\"skip_countdown\":5,\"skip_delay\":5}}},"
                + "\"ads\":[{\"id\":\"ad-1\",\"type\":\"video\",\"content_type\":\"video/mp4\",\"duration\":15,"
                + "\"campaign_id\":\"campaign-1\",\"source\":{\"high\":\"" + base + "/assets/ad-1.mp4\"},"
                + (purchaseAdOnly ? "\"in_app_purchase\":{\"product_id\":\"coins-1\",\"product_type\":\"inapp\"},"
                : "\"target_app\":{\"store_id\":\"com.example.target\",\"icon\":\"" + base + "/assets/icon-1.png\","
                + "\"store_name\":\"Target\"},") + "\"config\":{\"cpi\":1.5},"
                + "\"tracker\":{\"impression\":[\"" + base + "/track/impression?ad=ad-1\"],"
                + "\"video_start\":[\"" + base + "/track/start?ad=ad-1\"]},"
                + "\"auction\":{\"bid_cpi\":1.5,\"bid_cpm\":100,\"platform\":\"android\"}},"
                // An in-app purchase offer, ranked after ad-1 (lower cpi).
                + "{\"id\":\"ad-2\",\"type\":\"video\",\"content_type\":\"video/mp4\",\"duration\":15,"
                + "\"campaign_id\":\"campaign-2\",\"source\":{\"high\":\"" + base + "/assets/ad-2.mp4\"},"
                + "\"in_app_purchase\":{\"product_id\":\"gems\",\"product_type\":\"" + purchaseType + "\",\"icon\":\"" + base + "/assets/icon-2.png\"},"
                + "\"config\":{\"cpi\":1.0},\"tracker\":{\"impression\":[\"" + base + "/track/impression?ad=ad-2\"]},"
                + "\"auction\":{\"bid_cpi\":1.0,\"bid_cpm\":100,\"platform\":\"android\"}}]}";
    }

    private static byte[] png() {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) exchange.getResponseBody().write(body);
        exchange.close();
    }
}
