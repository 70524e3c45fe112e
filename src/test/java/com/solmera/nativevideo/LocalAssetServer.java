/*
 * Runs the JDK's built-in HTTP server on a loopback port chosen by the OS and maps each request
 * path onto a file under a fixed relative folder, answering with the file's bytes or with a
 * bodiless 404. Every request, found or not, bumps a per-path counter first, so tests can count
 * downloads. The server starts in the constructor and runs until close.
 */
package com.solmera.nativevideo;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves the files of examples/resources/nativevideo on 127.0.0.1 (a free port); any other path
 * answers 404. Counts the requests per path.
 */
public final class LocalAssetServer implements AutoCloseable {
    /**
     * Relative to the working directory of the test run, so the lookup depends on where the build
     * starts the JVM.
     */
    private static final Path ROOT = Paths.get("examples/resources/nativevideo");

    private final HttpServer server;
    public final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    public LocalAssetServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            // Drops the leading slash and normalizes, so a path that climbs out with ../ fails the
            // startsWith check below and gets 404.
            Path file = ROOT.resolve(path.substring(1)).normalize();
            if (!file.startsWith(ROOT) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /**
     * Keys keep the leading slash, so hits("video.mp4") reads the count of "/video.mp4"; a path
     * never requested gives 0.
     */
    public int hits(String path) {
        AtomicInteger count = hits.get("/" + path);
        return count == null ? 0 : count.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
