// Stand-in for the restclient library's HttpUrl: a URL string and its host.
package com.huawei.hms.framework.network.restclient.hwhttp.url;

import com.huawei.hms.framework.common.NetworkUtil;

public final class HttpUrl {
    private final String url;

    public HttpUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getHost() {
        return NetworkUtil.getHost(url);
    }

    @Override
    public String toString() {
        return url;
    }
}
