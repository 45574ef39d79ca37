/*
 * Stand-in for the wallet SDK's number parsing: bad input gives 0.
 */
package com.huawei.wallet.utils;

public final class ClassCastUtil {
    private ClassCastUtil() {
    }

    public static double stringToDouble(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long stringToLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
