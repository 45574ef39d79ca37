// Asks the account server for the user's info, with the session cookie from CookieCache.
package com.huawei.hwid.core.network.request.impl;

import android.content.Context;

import com.huawei.hwid.cookie.CookieCache;
import com.huawei.hwid.core.network.request.BaseRequest;

public class GetUserInfoRequest extends BaseRequest {
    /**
     * The cookie is looked up by userId when the request is built, so it must be constructed after
     * a successful ServiceTokenAuthRequest to carry one. siteId is always sent as a decimal
     * string, while null arguments are left out.
     */
    public GetUserInfoRequest(Context context, String userId, String accountName, String queryRange, int siteId) {
        super(context);
        putParam("userId", userId);
        putParam("userAccount", accountName);
        putParam("queryRange", queryRange);
        putParam("siteId", String.valueOf(siteId));
        putParam("cookie", CookieCache.getInstance(context).getCookie(userId));
    }

    @Override
    protected String getPath() {
        // Appended directly to the hwid.server.url base.
        return "/getUserInfo";
    }
}
