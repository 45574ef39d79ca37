// Stand-in for the network kit's common ContainerUtils: renders a map as "k=v&k=v".
package com.huawei.hms.framework.common;

import java.util.Map;

public final class ContainerUtils {
    private ContainerUtils() {}

    public static String toString(Map<String, String> map) {
        if (map == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
