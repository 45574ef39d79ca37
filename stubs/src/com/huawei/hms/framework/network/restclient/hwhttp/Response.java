// Stand-in for the restclient library's Response: status code, headers and a fully read body.
package com.huawei.hms.framework.network.restclient.hwhttp;

import com.huawei.hms.framework.network.restclient.Headers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Response {
    private final int code;
    private final Headers headers;
    private final Body body;

    public Response(int code, Headers headers, byte[] body) {
        this.code = code;
        this.headers = headers;
        this.body = body == null ? null : new Body(body);
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public Headers getHeaders() {
        return headers;
    }

    public Body getBody() {
        return body;
    }

    /** The response body, kept in memory. */
    public static final class Body {
        private final byte[] bytes;

        Body(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] bytes() throws IOException {
            return bytes.clone();
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(bytes);
        }
    }
}
