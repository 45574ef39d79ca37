// Stand-in for the network kit's common NetworkUtil: host part of a URL.
package com.huawei.hms.framework.common;

import java.net.URI;

public final class NetworkUtil {
    private NetworkUtil() {}

    public static String getHost(String url) {
        try {
            String host = new URI(url).getHost();
            return host == null ? "" : host;
        } catch (Exception e) {
            return "";
        }
    }
}
