// Stand-in for the restclient library's Submit: one request ready to run on its client.
package com.huawei.hms.framework.network.restclient.hwhttp;

import java.io.IOException;

public final class Submit {
    private final HttpClient client;
    private final Request request;

    Submit(HttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public Request request() {
        return request;
    }

    public Response execute() throws IOException {
        return client.execute(request);
    }
}
