// Asks the account server for the trust-circle state of a user's device.
package com.huawei.hwid.core.network.request.impl;

import android.content.Context;

import com.huawei.hwid.core.network.request.BaseRequest;

public class QueryTrustCircleRequest extends BaseRequest {
    /**
     * Fields are sent in this order; null arguments are left out, while siteId is always sent
     * because String.valueOf of an int is never null.
     */
    public QueryTrustCircleRequest(Context context, String userId, String accessToken, String deviceId,
            String clientId, int siteId) {
        super(context);
        putParam("userId", userId);
        putParam("accessToken", accessToken);
        putParam("deviceId", deviceId);
        putParam("clientId", clientId);
        putParam("siteId", String.valueOf(siteId));
    }

    @Override
    protected String getPath() {
        // Appended directly to the hwid.server.url base.
        return "/queryTrustCircle";
    }
}
