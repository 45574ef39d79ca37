// A request to the account server: POSTs its form fields to <server>/<path> on a worker thread and
// hands the JSON answer to the CloudRequestHandler on the main thread. The server address comes
// from the system property "hwid.server.url".
package com.huawei.hwid.core.network.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.util.log.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A subclass sets its path and fills its fields through putParam in its constructor; execute then
 * runs send on a new thread and reports back on the main looper.
 */
public abstract class BaseRequest {
    public static final String SERVER_URL_PROPERTY = "hwid.server.url";

    /**
     * The code for every failure found on this side (no server address, a non-200 status, any
     * exception) and the fallback when an answer has no resultCode.
     */
    public static final int ERROR_NETWORK = -1;

    private static final String TAG = "BaseRequest";

    protected final Context context;

    /**
     * LinkedHashMap keeps putParam order, so the body lists fields in the order the constructor
     * added them; a repeated key keeps its first position but takes the last value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    protected BaseRequest(Context context) {
        this.context = context;
    }

    protected abstract String getPath();

    /**
     * A null value leaves the field out of the body rather than sending it; with no cached cookie,
     * for example, GetUserInfoRequest sends no cookie field.
     */
    protected final void putParam(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    // Called on the worker thread with a successful answer, before the handler sees it.
    protected void onSuccess(Bundle result) {
    }

    /**
     * Works on the request argument: accountName is added to that request's fields and that
     * request's send runs. The handler gets exactly one call, onFinish or onError, on the main
     * thread.
     */
    public void execute(Context ctx, final BaseRequest request, String accountName, final CloudRequestHandler handler) {
        request.putParam("accountName", accountName);
        // Built on the main looper, so callbacks reach the UI thread whichever thread called
        // execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bundle result = new Bundle();
                // send returns null on success after filling result, otherwise the error to
                // report.
                final ErrorStatus error = request.send(result);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            handler.onFinish(result);
                        } else {
                            handler.onError(error);
                        }
                    }
                });
            }
        }, "hwid-request").start();
    }

    private ErrorStatus send(Bundle result) {
        // Read on every send, so a change to the property takes effect for the next request.
        String base = System.getProperty(SERVER_URL_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            return new ErrorStatus(ERROR_NETWORK, "account server address not set");
        }
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys and values are URL-encoded as UTF-8 and joined with "&": fields userId=a b
                // and siteId=1 give "userId=a+b&siteId=1".
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(base + getPath()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, other 2xx codes included, becomes ERROR_NETWORK with the text
            // "http <status>".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new ErrorStatus(ERROR_NETWORK, "http " + conn.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                // Copies the body in 4096-byte chunks until read reports the end of the stream.
                for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                    bytes.write(buf, 0, n);
                }
            }
            JSONObject json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            // Only resultCode 0 counts as success; {"resultCode":5,"errorDesc":"x"} gives
            // ErrorStatus(5, "x"), and an answer without resultCode gives -1.
            int resultCode = json.optInt("resultCode", ERROR_NETWORK);
            if (resultCode != 0) {
                return new ErrorStatus(resultCode, json.optString("errorDesc"));
            }
            // Each top-level key goes into the bundle as a string: {"resultCode":0,"userId":"7"}
            // puts "0" under resultCode and "7" under userId, and a nested object is stored as its
            // JSON text.
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                result.putString(key, json.optString(key));
            }
            // The subclass hook runs on the worker thread before the handler sees the result; an
            // exception thrown there is caught below and turns the request into an ERROR_NETWORK
            // failure.
            onSuccess(result);
            return null;
        } catch (Exception e) {
            LogUtil.error(TAG, "request " + getPath() + " failed: " + e.getClass().getSimpleName(), true);
            return new ErrorStatus(ERROR_NETWORK, e.getClass().getSimpleName());
        } finally {
            // Runs on every path, including the early error returns after the connection was
            // opened.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
