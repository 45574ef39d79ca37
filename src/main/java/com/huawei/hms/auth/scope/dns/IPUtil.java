/*
 * Judges IPv6 from the text alone: true if it contains "::" or splits into three or more
 * colon-separated parts.
 */
package com.huawei.hms.auth.scope.dns;

import android.text.TextUtils;

/**
 * IP util
 */
public class IPUtil {

    public static boolean isIPV6(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        if (ip.contains("::")) {
            return true;
        }

        // For example, "fe80:1:2" gives three parts and returns true, while "host:443" gives two
        // and returns false.
        String[] parts = ip.split("\\:");
        if (parts.length >= 3) {
            return true;
        }
        return false;
    }
}
