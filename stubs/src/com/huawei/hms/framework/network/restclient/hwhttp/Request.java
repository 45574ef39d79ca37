// Stand-in for the restclient library's Request: URL, method and headers, rebuilt through a Builder.
package com.huawei.hms.framework.network.restclient.hwhttp;

import com.huawei.hms.framework.network.restclient.Headers;
import com.huawei.hms.framework.network.restclient.hwhttp.url.HttpUrl;

public final class Request {
    private final HttpUrl url;
    private final String method;
    private final Headers headers;

    private Request(Builder b) {
        url = b.url;
        method = b.method;
        headers = b.headers.build();
    }

    public HttpUrl getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public Headers getHeaders() {
        return headers;
    }

    public Builder newBuilder() {
        Builder b = new Builder();
        b.url = url;
        b.method = method;
        b.headers = headers.newBuilder();
        return b;
    }

    @Override
    public String toString() {
        return method + " " + url + " " + headers.pairs().size() + " headers";
    }

    public static final class Builder {
        private HttpUrl url;
        private String method = "GET";
        private Headers.Builder headers = new Headers.Builder();

        public Builder url(String url) {
            return url(new HttpUrl(url));
        }

        public Builder url(HttpUrl url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder headers(Headers.Builder headers) {
            this.headers = headers.build().newBuilder();
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }

        public Builder removeHeader(String name) {
            headers.removeAll(name);
            return this;
        }

        public Request build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}
