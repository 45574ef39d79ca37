// Stand-in for the network kit's common StringUtils: safe substring, UTF-8 decoding.
package com.huawei.hms.framework.common;

import java.nio.charset.StandardCharsets;

public final class StringUtils {
    private StringUtils() {}

    public static String substring(String str, int start) {
        if (str == null || start < 0 || start > str.length()) {
            return "";
        }
        return str.substring(start);
    }

    public static String byte2Str(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }
}
