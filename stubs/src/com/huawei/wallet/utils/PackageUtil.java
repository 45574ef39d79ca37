/*
 * Stand-in for the wallet SDK's package helper: debug state of this build.
 */
package com.huawei.wallet.utils;

public final class PackageUtil {
    private PackageUtil() {
    }

    public static boolean isDebug() {
        return com.huawei.hmscore.BuildConfig.DEBUG;
    }
}
