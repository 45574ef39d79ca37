/*
 * Static entry points: the version provider comes from VersionManager, and each getWebViewClient
 * call builds a new WebViewClientImpl bound to the given context and listener.
 */
package com.huawei.hwid.vermanager;

import android.content.Context;
import android.webkit.WebViewClient;

import com.huawei.cloudservice.CloudServiceListener;

public abstract class VersionManagers {
    public static VersionProvider getVersionManager() {
        return VersionManager.getVersionProvider();
    }

    public static WebViewClient getWebViewClient(Context context, CloudServiceListener listener) {
        return new WebViewClientImpl(context, listener);
    }
}
