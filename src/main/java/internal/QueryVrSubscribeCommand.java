/*
 * ACTION_QUERY_VR_SUBSCRIBE: the user's subscription state for the app, {returnCode, subscribed}.
 */
package internal;

import com.huawei.pay.model.RequestInfo;
import com.huawei.wallet.logic.account.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.pay.internal.BaseResponse;
import app.pay.internal.PayServerClient;

public class QueryVrSubscribeCommand extends BridgeCommand {
    @Override
    public String executeCommandSync(String key, String jsonStr, String appId) {
        RequestInfo ri = request(appId);
        if (ri == null) {
            // A missing session answers PARAM_ERROR without contacting the server.
            return PayCodes.PARAM_ERROR;
        }
        try {
            // The server is asked with the signed-in user's id and the request's application id,
            // at the pay site's /subscribe path.
            BaseResponse r = PayServerClient.call(ri.getPaySiteUrl() + "/subscribe", new JSONObject()
                    .put("userID", AccountManager.getInstance().getAccountInfo().getUserId())
                    .put("applicationID", ri.getApplicationID()));
            // subscribed falls back to false when the response omits it. An error response
            // therefore answers subscribed false beside its return code.
            return new JSONObject().put("returnCode", r.getReturnCode())
                    .put("subscribed", r.json.optBoolean("subscribed")).toString();
        } catch (JSONException e) {
            return "-1";
        }
    }
}
