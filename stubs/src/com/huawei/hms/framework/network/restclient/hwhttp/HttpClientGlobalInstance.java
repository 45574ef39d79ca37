// Stand-in for the restclient library's HttpClientGlobalInstance: the shared HttpClient, the
// ContextUtil set-up, and TCP pre-connections.
package com.huawei.hms.framework.network.restclient.hwhttp;

import android.content.Context;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.util.ContextUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public final class HttpClientGlobalInstance {
    private static final HttpClientGlobalInstance INSTANCE = new HttpClientGlobalInstance();

    private volatile HttpClient httpClient;

    private HttpClientGlobalInstance() {}

    public static HttpClientGlobalInstance getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        ContextUtil.setContext(context);
        getHttpClient();
    }

    public HttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (this) {
                if (httpClient == null) {
                    httpClient = new HttpClient();
                }
            }
        }
        return httpClient;
    }

    /** Opens {@code count} TCP connections to the URL's host and port on a background thread. */
    public void connect(final String url, final int count, final Callback callback) {
        Thread t = new Thread(() -> {
            try {
                URI uri = new URI(url);
                int port = uri.getPort() > 0 ? uri.getPort() : ("http".equals(uri.getScheme()) ? 80 : 443);
                for (int i = 0; i < Math.max(count, 1); i++) {
                    try (Socket socket = new Socket()) {
                        socket.connect(new InetSocketAddress(uri.getHost(), port), HttpClient.TIMEOUT_MS);
                    }
                }
                callback.onResponse(null, new Response(200, null, null));
            } catch (IOException | java.net.URISyntaxException | IllegalArgumentException e) {
                Logger.w("HttpClientGlobalInstance", "connect failed: " + url, e);
                callback.onFailure(null, e);
            }
        }, "HttpClient-connect");
        t.setDaemon(true);
        t.start();
    }
}
