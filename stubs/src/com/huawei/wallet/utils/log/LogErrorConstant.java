/*
 * Stand-in for the wallet SDK's error-log helper: the place and message of an error as a map.
 */
package com.huawei.wallet.utils.log;

import java.util.HashMap;
import java.util.Map;

public final class LogErrorConstant {
    private LogErrorConstant() {
    }

    public static Map<String, String> getLocalAndErrMap(String local, String err) {
        Map<String, String> map = new HashMap<>();
        map.put("fail_local", local);
        map.put("fail_reason", err);
        return map;
    }
}
