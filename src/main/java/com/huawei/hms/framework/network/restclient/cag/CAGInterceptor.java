/*
 * Sends requests through a CAG server when CAGManager is initialized and holds a CAG address for
 * the request host; otherwise the request goes down the chain unchanged. intercept reads
 * CAGManager's error map: a CAG error newer than the timeout sends the request direct, and once it
 * is older than the probe time it also starts a pre-connection to the CAG. transferToCag rewrites
 * the URL to the CAG address and puts the original host in a custom header. When the response
 * carries the CAG error header, or a listed connection-level IOException is thrown, it calls
 * CAGManager.downgrade.
 */
package com.huawei.hms.framework.network.restclient.cag;

import android.text.TextUtils;

import com.huawei.hms.framework.common.ExceptionCode;
import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.NetworkUtil;
import com.huawei.hms.framework.network.restclient.Headers;
import com.huawei.hms.framework.network.restclient.hwhttp.Interceptor;
import com.huawei.hms.framework.network.restclient.hwhttp.Request;
import com.huawei.hms.framework.network.restclient.hwhttp.Response;
import com.huawei.hms.framework.network.restclient.hwhttp.plugin.PluginInterceptor;
import com.huawei.hms.framework.network.restclient.hwhttp.url.HttpUrl;
import com.huawei.hms.framework.network.util.ContextUtil;

import java.io.IOException;

/**
 * This cag interceptor is called for cag route to get cag ip and is loaded as a plugin class
 */
public class CAGInterceptor implements PluginInterceptor {
    private static final String TAG = "CAGInterceptor";

    // Custom header carrying the original host to the CAG server
    private static final String HTTP_PROXY_REQUEST_HEADER = "X-WiseStack-Host";

    // Response header set when the cag service reports an error
    private static final String X_CAG_SERVER_ERROR = "X-CAG-Server-Error";

    /**
     * Value of the X-CAG-Server-Error response header that counts as a CAG failure and leads to a
     * downgrade.
     */
    private static final String CAG_ERROR_CODE = "1";

    /**
     * Header name that is replaced with the CAG address on the rewritten request.
     */
    private static final String SELECT_HOST = "host";

    private static final String SPLIT_FLAG = "#";


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        CAGManager cagManager = CAGManager.getInstance();
        if (!cagManager.isInited()) {
            Logger.v(TAG, "CAGManager has't been inited.");
            return chain.proceed(request);
        }
        // The CAG lookup is keyed by the host taken from the full request URL.
        String host = NetworkUtil.getHost(request.getUrl().getUrl());
        String cagIp = cagManager.getCagByHost(host);
        if (TextUtils.isEmpty(cagIp)) {
            Logger.v(TAG, "use direct mode but not by CAG route.and the http request header Host is: %s", request.getUrl().getHost());
            return chain.proceed(request);
        }
        CagInfo cagInfo = cagManager.getCagErrorMap().get(cagIp);
        if (cagInfo != null) {
            // Example: with a probe time of 60000 and a timeout of 300000, an error 120000 ms old
            // starts a probe and still sends the request direct. At 300000 ms or later the CAG is
            // tried again. A duration of zero or less skips both branches and goes to the CAG.
            long duration = System.currentTimeMillis() - cagInfo.getErrorTime();
            if (duration >= cagManager.getProbeTime() && duration < cagManager.getTimeout()) {
                Logger.v(TAG, "CAG server has error but time beyond %d ms,so send a health probe request.",
                        cagManager.getProbeTime());
                cagManager.preConnection(ContextUtil.getContext(), cagIp, 1);

            }
            if (duration > 0 && duration < cagManager.getTimeout()) {
                Logger.v(TAG, "CAG server has error from cache and recovery time within %d ms,so use direct mode.",
                        cagManager.getTimeout());
                return chain.proceed(request);
            }
        }

        return transferToCag(chain, cagIp, host);
    }

    private Response transferToCag(Interceptor.Chain chain, String cagIp, String host) throws IOException {
        CAGManager cagManager = CAGManager.getInstance();
        // Clears the cached error for this CAG, in memory and in shared preferences, so an entry
        // that has aged past the timeout no longer applies.
        cagManager.getCagErrorMap().remove(cagIp);
        SharePreferenceUtil.remove(ContextUtil.getContext(), cagIp);

        Request originalRequest = chain.request();

        String newUrl = originalRequest.getUrl().getUrl().replaceFirst(host, cagIp);
        // The host header is removed before it is added, so the new request carries a single host
        // header that names the CAG.
        Request newRequest = originalRequest.newBuilder()
                .removeHeader(SELECT_HOST)
                .addHeader(SELECT_HOST, cagIp)
                .url(new HttpUrl(newUrl))
                .addHeader(HTTP_PROXY_REQUEST_HEADER, host).build();
        Logger.v(TAG, "cag new request: %s", newRequest);

        try {
            Response response = chain.proceed(newRequest);
            Headers headers = response.getHeaders();

            if (headers != null) {
                String cagErrorCode = headers.get(X_CAG_SERVER_ERROR);
                Logger.v(TAG, "CAGInterceptor query cagErrorCode is: %s", cagErrorCode);
                // The response is still returned after a downgrade; the downgrade only affects how
                // later requests are routed.
                if (cagErrorCode != null && cagErrorCode.equals(CAG_ERROR_CODE)) {
                    cagManager.downgrade(cagIp, host, cagManager);
                }
            }
            return response;
        } catch (IOException e) {
            Logger.e(TAG, "cag intercept occur error", e);
            int errCode = ExceptionCode.getErrorCodeFromException(e);
            Logger.v(TAG, "request cag error and error code is: %s", errCode);
            // proxy-related error codes that make the CAG route fall back to direct mode
            if (errCode == ExceptionCode.CONNECT_FAILED
                    || errCode == ExceptionCode.CONNECT_TIMEOUT
                    || errCode == ExceptionCode.SSL_FAILED
                    || errCode == ExceptionCode.UNKNOWN_HOST
                    || errCode == ExceptionCode.SOCKET_ERROR
                    || errCode == ExceptionCode.INTERRUPTED
                    || errCode == 110225
                    || errCode == ExceptionCode.NO_ROUTE) {
                cagManager.downgrade(cagIp, host, cagManager);
            }
            // The exception is rethrown whether or not the CAG was downgraded, so the caller still
            // sees the failure.
            throw e;
        }
    }

    /**
     * The plugin is identified by its simple class name.
     */
    @Override
    public String pluginName() {
        return this.getClass().getSimpleName();
    }

}
