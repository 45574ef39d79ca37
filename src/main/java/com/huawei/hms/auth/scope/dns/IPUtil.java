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

        String[] regex = ip.split("\\:");
        if (regex.length >= 3) {
            return true;
        }
        return false;
    }
}
