/*
 * Gives the version-check URL template ("{0}" = the version id); its base comes from the system
 * property hwid.version.url (default: this machine).
 */
package com.huawei.hwid.config;

import android.content.Context;

public final class VersionUrlProvider {
    public static final String BASE_URL_PROPERTY = "hwid.version.url";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080";
    private static final VersionUrlProvider INSTANCE = new VersionUrlProvider();

    private VersionUrlProvider() {
    }

    public static VersionUrlProvider getInstance() {
        return INSTANCE;
    }

    public String getUrlTemplate(Context context, int productId) {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + "/ver/{0}";
    }
}
