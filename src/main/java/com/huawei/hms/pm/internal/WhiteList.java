/*
 * Maps allowed package names to the expected hex SHA-256 signing-certificate fingerprint, which
 * InstallHandler checks the archive against before it installs anything.
 */
package com.huawei.hms.pm.internal;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Fingerprints of sign file in installed packages.
 */
public class WhiteList {
    private static final Map<String, String> WHITE_LIST = new HashMap<>();

    static {
        // com.huawei.hwid
        WHITE_LIST.put("com.huawei.hwid",
                "B92825C2BD5D6D6D1E7F39EECD17843B7D9016F611136B75441BC6F4D3F00F05");

        // com.huawei.android.hsf
        WHITE_LIST.put("com.huawei.android.hsf",
                "6CC46663C9CFCAF30194F61A6E188A4C4A9D6B5B15BA0CF443B19708AFED3040");
    }

    /**
     * Returns an empty string for null, empty or unlisted names and never null, so callers can
     * test the result with TextUtils.isEmpty.
     */
    public static String getFingerprint(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return "";
        }

        if (WHITE_LIST.containsKey(pkgName)) {
            return WHITE_LIST.get(pkgName);
        } else {
            return "";
        }
    }
}
