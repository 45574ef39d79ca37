/*
 * Stand-in for the wallet SDK's string helper.
 */
package com.huawei.wallet.utils;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
