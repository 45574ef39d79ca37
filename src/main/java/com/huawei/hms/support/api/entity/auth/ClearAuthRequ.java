/*
 * Request to clear an app's authorisation: type 0 clears its tokens and scopes, any other type
 * drops the app's entry.
 */
package com.huawei.hms.support.api.entity.auth;

public class ClearAuthRequ {
    private final int type;

    private final String appID;

    public ClearAuthRequ(int type, String appID) {
        this.type = type;
        this.appID = appID;
    }

    public int getType() {
        return type;
    }

    public String getAppID() {
        return appID;
    }
}
