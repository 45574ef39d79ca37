// Stand-in for the restclient library's Interceptor: a step in the request chain.
package com.huawei.hms.framework.network.restclient.hwhttp;

import java.io.IOException;

public interface Interceptor {
    Response intercept(Chain chain) throws IOException;

    interface Chain {
        Request request();

        Response proceed(Request request) throws IOException;
    }
}
