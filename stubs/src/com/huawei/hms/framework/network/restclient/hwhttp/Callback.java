// Stand-in for the restclient library's Callback: outcome of an asynchronous submit or connect.
package com.huawei.hms.framework.network.restclient.hwhttp;

public interface Callback {
    void onFailure(Submit submit, Throwable e);

    void onResponse(Submit submit, Response response);
}
