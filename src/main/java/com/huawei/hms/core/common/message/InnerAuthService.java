/*
 * Client side of the inner auth calls: a JSON request answered through InnerServiceCallback.
 */
package com.huawei.hms.core.common.message;

public interface InnerAuthService {
    void invoke(String request, InnerServiceCallback callback);
}
