/*
 * The web view client that VersionManagers hands out; it keeps the context and the listener.
 */
package com.huawei.hwid.vermanager;

import android.content.Context;
import android.webkit.WebViewClient;

import com.huawei.cloudservice.CloudServiceListener;

public class WebViewClientImpl extends WebViewClient {
    private final Context context;
    private final CloudServiceListener listener;

    public WebViewClientImpl(Context context, CloudServiceListener listener) {
        this.context = context;
        this.listener = listener;
    }
}
