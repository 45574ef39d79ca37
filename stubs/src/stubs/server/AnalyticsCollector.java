/*
 * Stand-in for the analytics collector behind GRS service "com.huawei.cloud.hianalytics": a
 * loopback HTTP server that accepts POSTed JSON batches on any path, answers 200 and keeps each
 * body so a run or test can read what was sent.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class AnalyticsCollector {
    private final List<String> batches = new ArrayList<>();
    private HttpServer server;

    /** Starts on 127.0.0.1 on a free port; returns the base URL. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            int code = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                try (InputStream in = exchange.getRequestBody()) {
                    String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    synchronized (this) {
                        batches.add(body);
                        notifyAll();
                    }
                }
                code = 200;
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The bodies received so far, oldest first. */
    public synchronized List<String> batches() {
        return new ArrayList<>(batches);
    }

    /** Waits up to timeoutMs until at least count batches have arrived; returns them. */
    public synchronized List<String> awaitBatches(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        long left;
        while (batches.size() < count && (left = end - System.currentTimeMillis()) > 0) {
            wait(left);
        }
        return batches();
    }
}
