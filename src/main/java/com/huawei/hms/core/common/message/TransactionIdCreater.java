/*
 * Makes a unique transaction id for a call: app id, API name, time and a random part.
 */
package com.huawei.hms.core.common.message;

import java.util.UUID;

public final class TransactionIdCreater {
    private TransactionIdCreater() {
    }

    public static String getId(String appId, String apiName) {
        return (appId == null ? "" : appId) + "_" + (apiName == null ? "" : apiName) + "_"
            + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
    }
}
