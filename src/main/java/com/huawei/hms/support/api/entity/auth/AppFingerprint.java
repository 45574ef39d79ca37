/*
 * App id, optional sub-app id and package name whose signing certificate is to be checked.
 */
package com.huawei.hms.support.api.entity.auth;

public class AppFingerprint {
    private final String appId;

    private final String packageName;

    private String subAppId;

    public AppFingerprint(String appId, String packageName) {
        this.appId = appId;
        this.packageName = packageName;
    }

    public String getAppId() {
        return appId;
    }

    public String getSubAppId() {
        return subAppId;
    }

    public void setSubAppId(String subAppId) {
        this.subAppId = subAppId;
    }

    public String getPackageName() {
        return packageName;
    }
}
