/*
 * The merchant's signed order, as sent for the sign check.
 */
package app.pay.internal;

import com.huawei.pay.model.RequestInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SignRequestParams {
    public String applicationID;
    /**
     * Package-private so that PayServerClient.developerSign can send it as the request body.
     */
    final JSONObject body = new JSONObject();

    public static SignRequestParams from(RequestInfo ri) {
        SignRequestParams p = new SignRequestParams();
        // ri must not be null; applicationID is also kept as a plain field for callers.
        p.applicationID = ri.getApplicationID();
        // With Android's JSONObject, putting a null value drops that key, so a getter returning
        // null leaves its field out of the body. Any JSONException is rethrown as
        // IllegalStateException, so from either returns a filled body or throws unchecked.
        try {
            p.body.put("applicationID", ri.getApplicationID())
                    .put("requestId", ri.getRequestInfoRequestID())
                    .put("userID", ri.getRequestInfoUserID())
                    .put("userName", ri.getUserName())
                    .put("amount", ri.getAmount())
                    .put("productName", ri.getRequestInfoProductName())
                    .put("productNo", ri.getProductNo())
                    .put("serviceCatalog", ri.getServiceCatalog())
                    .put("sdkChannel", ri.getSdkChannel())
                    .put("signType", ri.getSignType())
                    .put("sign", ri.getSign());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return p;
    }
}
