// Stand-in for the restclient library's HttpClient: runs the plug-in interceptors (CAG, loaded by
// reflection as a BasePlugin), then sends the request over HttpURLConnection.
package com.huawei.hms.framework.network.restclient.hwhttp;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.restclient.Headers;
import com.huawei.hms.framework.network.restclient.hwhttp.plugin.BasePlugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpClient {
    private static final String TAG = "HttpClient";

    static final String[] PLUGINS = {"com.huawei.hms.framework.network.restclient.cag.CAGManager"};

    static final int TIMEOUT_MS = 10000;

    private final List<Interceptor> interceptors = new ArrayList<>();

    public HttpClient() {
        for (String name : PLUGINS) {
            try {
                Object plugin = Class.forName(name).getMethod("getInstance").invoke(null);
                interceptors.add(((BasePlugin) plugin).getInterceptor());
            } catch (ReflectiveOperationException | ClassCastException e) {
                Logger.i(TAG, "plugin not loaded: " + name);
            }
        }
    }

    public Submit newSubmit(Request request) {
        return new Submit(this, request);
    }

    Response execute(Request request) throws IOException {
        return new RealChain(0, request).proceed(request);
    }

    private final class RealChain implements Interceptor.Chain {
        private final int index;
        private final Request request;

        RealChain(int index, Request request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Response proceed(Request req) throws IOException {
            if (index < interceptors.size()) {
                return interceptors.get(index).intercept(new RealChain(index + 1, req));
            }
            return send(req);
        }
    }

    private static Response send(Request request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl().getUrl()).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod(request.getMethod());
            for (String[] p : request.getHeaders().pairs()) {
                conn.addRequestProperty(p[0], p[1]);
            }
            int code = conn.getResponseCode();
            Headers.Builder headers = new Headers.Builder();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null) {
                    for (String v : e.getValue()) {
                        headers.add(e.getKey(), v);
                    }
                }
            }
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new Response(code, headers.build(), readAll(in));
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream is = in) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        }
        return out.toByteArray();
    }
}
