/*
 * This app's identity for analytics: its app id is its own package name.
 */
package com.huawei.hwid.app;

import android.content.Context;

public final class AppInfo {
    private final String appId;

    private AppInfo(Context context) {
        appId = context == null ? "" : context.getPackageName();
    }

    public static AppInfo getInstance(Context context) {
        return new AppInfo(context);
    }

    public String getAppId() {
        return appId;
    }
}
