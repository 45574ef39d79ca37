/*
 * A client of the API calls: its context, app id, package, transport and connection state.
 */
package com.huawei.hms.support.api.client;

import android.content.Context;

public interface ApiClient {
    String getTransportName();

    Context getContext();

    String getAppID();

    String getPackageName();

    boolean isConnected();
}
