/*
 * A singleton ApiClient that describes the core app itself: it uses InAppTransport as the
 * transport, AppContext's core base context, a fixed app id and a fixed package name. isConnected
 * always returns true, because no binding step is involved.
 */
package com.huawei.hms.core.common;

import android.content.Context;

import com.huawei.hms.context.AppContext;
import com.huawei.hms.core.common.message.InAppTransport;
import com.huawei.hms.support.api.client.ApiClient;

/**
 * api client implement
 */
public final class CoreApiClient implements ApiClient {

    private static final CoreApiClient API_CLIENT = new CoreApiClient();

    private static final String CORE_APP_ID = "YOUR_APP_ID";

    private static final String CORE_PACKAGE_NAME = "com.huawei.hwid";

    public static CoreApiClient getInstance() {
        return API_CLIENT;
    }

    private CoreApiClient() {
    }

    @Override
    public final String getTransportName() {
        return InAppTransport.class.getName();
    }

    @Override
    public final Context getContext() {
        return AppContext.getCoreBaseContext();
    }

    @Override
    public final String getAppID() {
        return CORE_APP_ID;
    }

    @Override
    public final String getPackageName() {
        return CORE_PACKAGE_NAME;
    }

    @Override
    public final boolean isConnected() {
        return true;
    }

}
