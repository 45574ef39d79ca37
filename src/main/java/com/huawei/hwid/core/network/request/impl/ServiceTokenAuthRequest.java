// Signs in to the account server with a service token; on success the session cookie is cached.
package com.huawei.hwid.core.network.request.impl;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.cookie.CookieCache;
import com.huawei.hwid.core.network.request.BaseRequest;

public class ServiceTokenAuthRequest extends BaseRequest {
    /**
     * Null arguments are left out of the body; siteId is always sent as a decimal string.
     */
    public ServiceTokenAuthRequest(Context context, String serviceToken, String deviceId, int siteId,
            String deviceType, String appId) {
        super(context);
        putParam("serviceToken", serviceToken);
        putParam("deviceId", deviceId);
        putParam("siteId", String.valueOf(siteId));
        putParam("deviceType", deviceType);
        putParam("appId", appId);
    }

    @Override
    protected String getPath() {
        return "/serviceTokenAuth";
    }

    @Override
    protected void onSuccess(Bundle result) {
        // Runs on the worker thread before the handler's onFinish. Bundle.getString gives null for
        // a missing key, so an answer without userId stores nothing, and one with userId but no
        // cookie removes that user's cached cookie.
        CookieCache.getInstance(context).setCookie(result.getString("userId"), result.getString("cookie"));
    }
}
