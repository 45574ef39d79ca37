// Stand-in for the network kit's common CheckParamUtils: argument null checks.
package com.huawei.hms.framework.common;

public final class CheckParamUtils {
    private CheckParamUtils() {}

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
