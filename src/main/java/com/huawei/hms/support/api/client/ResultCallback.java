// Receives an API call's result once it arrives.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
