/*
 * ACTION_REPORT_RESULT: {returnCode, returnDesc} → the request's pay return code, reported to the
 * pay server; answers the result data {returnCode, returnDesc, requestId (the appPid)}.
 */
package internal;

import com.huawei.pay.model.RequestInfo;

import org.json.JSONException;
import org.json.JSONObject;

import app.pay.internal.PayServerClient;

public class ReportResultCommand extends BridgeCommand {
    @Override
    public String executeCommandSync(String key, String jsonStr, String appId) {
        RequestInfo ri = request(appId);
        JSONObject in = json(jsonStr);
        try {
            JSONObject result = new JSONObject().put("returnCode", in.optString("returnCode", PayCodes.PARAM_ERROR))
                    .put("returnDesc", in.optString("returnDesc")).put("requestId", appId);
            if (ri != null) {
                ri.setPayReturnCode(result.getString("returnCode"));
                ri.setPayReturnDes(result.getString("returnDesc"));
                PayServerClient.call(ri.getPaySiteUrl() + "/report", result);
            }
            return result.toString();
        } catch (JSONException e) {
            return "-1";
        }
    }
}
