/*
 * Hands out the one VersionProvider: check URLs from the URL template, download URL, title and info
 * from the version fields.
 */
package com.huawei.hwid.vermanager;

import android.content.Context;

import com.huawei.hms.framework.network.restclient.RestClient;

public final class VersionManager extends VersionProvider {
    private static final VersionManager INSTANCE = new VersionManager();

    private VersionManager() {
    }

    public static VersionProvider getVersionProvider() {
        return INSTANCE;
    }

    @Override
    public String getVersionCheckUrl(Context context, int productId) {
        return formatWithVersion(context, productId);
    }

    @Override
    public String getVersionDownloadUrl(Context context, int productId) {
        return versionUrl + versionPath;
    }

    @Override
    public String getVersionTitle(Context context) {
        return versionName;
    }

    @Override
    public String getVersionInfo(Context context, int productId) {
        return versionDesc;
    }

    @Override
    public RestClient createRestClient(Context context, String url, int timeout, int readTimeout) {
        // The rest client library's stand-in is a type only: it takes no URL, timeouts or TLS settings.
        return new RestClient();
    }

    @Override
    public String getVersionUrl() {
        return versionUrl;
    }
}
