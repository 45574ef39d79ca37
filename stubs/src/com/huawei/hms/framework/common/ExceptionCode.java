// Stand-in for the network kit's common ExceptionCode: maps a network exception to an error code.
package com.huawei.hms.framework.common;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public final class ExceptionCode {
    public static final int CONNECT_FAILED = 110200;
    public static final int CONNECT_TIMEOUT = 110202;
    public static final int UNKNOWN_HOST = 110206;
    public static final int SSL_FAILED = 110211;
    public static final int NO_ROUTE = 110212;
    public static final int SOCKET_ERROR = 110221;
    public static final int INTERRUPTED = 110223;
    public static final int OTHER = 110000;

    private ExceptionCode() {}

    public static int getErrorCodeFromException(Exception e) {
        if (e instanceof ConnectException) {
            return CONNECT_FAILED;
        } else if (e instanceof SocketTimeoutException) {
            return CONNECT_TIMEOUT;
        } else if (e instanceof UnknownHostException) {
            return UNKNOWN_HOST;
        } else if (e instanceof SSLException) {
            return SSL_FAILED;
        } else if (e instanceof NoRouteToHostException) {
            return NO_ROUTE;
        } else if (e instanceof SocketException) {
            return SOCKET_ERROR;
        } else if (e instanceof InterruptedIOException) {
            return INTERRUPTED;
        }
        return OTHER;
    }
}
