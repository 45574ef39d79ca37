/*
 * Issues GET requests to the config platform: a list query built from a domain and a config ID,
 * and a plain download of a given URL. Both go through sendRequest, which appends query
 * parameters, attaches headers and runs the request on the shared global HTTP client. On an I/O
 * failure it returns null instead of throwing.
 */
package com.huawei.hms.framework.network.restclient.conf.request;

import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.restclient.Headers;
import com.huawei.hms.framework.network.restclient.hwhttp.HttpClientGlobalInstance;
import com.huawei.hms.framework.network.restclient.hwhttp.Request;
import com.huawei.hms.framework.network.restclient.hwhttp.Response;

import java.io.IOException;
import java.util.Map;

public class ConfRequest {
    private static final String TAG = "ConfRequest";

    public Response getConfigList(String domain, String id, Map<String, String> heads, Map<String, String> queryParams) {
        StringBuilder nodeIdPath = new StringBuilder();
        if (!domain.startsWith("http")) {
            nodeIdPath.append("https://");
        }
        nodeIdPath.append(domain);
        if (domain.endsWith("/")) {
            nodeIdPath.deleteCharAt(nodeIdPath.length() - 1);
        }
        return sendRequest(nodeIdPath.append("/servicesupport/updateserver/data/").append(id).toString(), queryParams, heads);
    }

    public Response downloadConfigFile(String url) {
        return sendRequest(url, null, null);
    }

    /**
     * Package-private so both public methods share it. Headers are attached only when the map is
     * non-empty.
     */
    Response sendRequest(String url, Map<String, String> params, Map<String, String> headParams) {
        try {
            Request.Builder request = new Request.Builder().url(buildRequestUrl(url, params)).method("GET");
            if (headParams != null && headParams.size() > 0) {
                request.headers(buildRequestHeader(headParams));
            }
            return HttpClientGlobalInstance.getInstance().getHttpClient().newSubmit(request.build()).execute();
        } catch (IOException e) {
            Logger.w(TAG, "ConfRequest downloadConfigFile() IOException：%s", e.getClass().getSimpleName());
            // Callers must treat null as a failed request. FetchConfHandler records a fallback
            // duration in that case.
            return null;
        }
    }

    private String buildRequestUrl(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        String queryString = getConfReqParam(params);
        if (!TextUtils.isEmpty(queryString)) {
            builder.append("?");
            builder.append(queryString);
        }
        Logger.v(TAG, "request conf url:%s", builder);
        return builder.toString();
    }

    /**
     * Keys and values are trimmed, values URL-encoded, and joined as key=value pairs separated by &,
     * in the map's iteration order. For example {a=" 1", b="2"} gives a=1&b=2 once the trailing &
     * is removed. A null or empty map gives an empty string, so no ? is added to the URL.
     */
    private String getConfReqParam(Map<String, String> map) {
        if (map == null || map.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> en : map.entrySet()) {
            builder.append(en.getKey().trim());
            builder.append("=");
            builder.append(Uri.encode(en.getValue().trim()));
            builder.append("&");
        }
        if (!TextUtils.isEmpty(builder)) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    private Headers.Builder buildRequestHeader(Map<String, String> headerMap) {
        Headers.Builder builder = new Headers.Builder();
        for (Map.Entry<String, String> en : headerMap.entrySet()) {
            builder.set(en.getKey().trim(), en.getValue().trim());
        }
        return builder;
    }
}
