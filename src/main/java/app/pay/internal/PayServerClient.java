/*
 * JSON over HTTP to the pay server (site addresses come from GRS). A failed call answers
 * "client10005"; codes the pay part knows (ErrorCodes) are logged quietly.
 */
package app.pay.internal;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.pay.model.RequestInfo;
import com.huawei.wallet.utils.log.LogC;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class PayServerClient {
    private static final String TAG = "PayServerClient";

    private PayServerClient() {
    }

    /**
     * Generic call whose answer is parsed into a plain BaseResponse.
     */
    public static BaseResponse call(String url, JSONObject body) {
        return send(url, body.toString(), new BaseResponse());
    }

    /**
     * Posts the params' JSON body to the site's /sign path and parses the answer into the sign
     * fields.
     */
    public static DeveloperSignResponse developerSign(String site, SignRequestParams params) {
        return send(site + "/sign", params.body.toString(), new DeveloperSignResponse());
    }

    public static QueryWalletResponse queryWallet(String site, JSONObject body) {
        return send(site + "/wallet", body.toString(), new QueryWalletResponse());
    }

    /** Uploads the accepted agreement version; UploadCallback records it on success. */
    public static void uploadAgreement(Context context, String site, RequestInfo info, int version) {
        // The body wraps the upload data under a single "data" key. UploadCallback then runs on
        // this same thread with the answer, whether it succeeded or failed.
        String body = "{\"data\":" + ClientInfoUtil.buildUploadData(info, version) + "}";
        new UploadCallback(context, version).onResponse(send(site + "/agreement", body, new QueryWalletResponse()));
    }

    /**
     * Fills and returns out itself, so each caller gets its own subtype back; I/O and JSON
     * failures become codes rather than exceptions.
     */
    static <T extends BaseResponse> T send(String url, String body, T out) {
        // The prefix check admits both http and https; anything else fails with client10010 before
        // any connection is opened.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            out.fail("client10010", "no server address");
            return out;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Five seconds each for connect and read; a timeout surfaces as an IOException and so
            // as client10005.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // A status of 400 and above is read from the error stream, so a server error body
            // carrying its own returnCode is still parsed.
            try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                // A null stream leaves the buffer empty, and new JSONObject("") throws
                // JSONException, which gives client10005.
                for (int n; in != null && (n = in.read(chunk)) > 0;) {
                    buf.write(chunk, 0, n);
                }
                out.parse(new JSONObject(buf.toString("UTF-8")));
            }
        } catch (IOException | JSONException e) {
            // An exception message may be null, and String.valueOf turns it into "null".
            out.fail("client10005", String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        String code = out.getReturnCode();
        // Only codes other than success "0" that ErrorCodes does not mark as ignorable are logged
        // as errors; the response is returned either way.
        if (!"0".equals(code) && !ErrorCodes.ignorableErrorCodes.contains(code) && !ErrorCodes.isIgnorableClientError(code)) {
            LogC.e(TAG, "pay server answered " + code, false);
        }
        return out;
    }
}
