/*
 * Base of the clients of the inner service (auth and security intents): connect, disconnect and
 * a listener for bind failures.
 */
package com.huawei.hms.core.common.message;

import com.huawei.hms.core.api.InnerConnectResult;

public abstract class InnerServiceClient {
    public interface ConnectionCallbacks {
        void onConnected();
    }

    public interface OnBindFailedListener {
        void onBindFailed(InnerConnectResult result);
    }

    public abstract void innerConnect(ConnectionCallbacks callbacks);

    public abstract void innerDisConnect();

    public abstract void setBindFailedListener(OnBindFailedListener listener);
}
