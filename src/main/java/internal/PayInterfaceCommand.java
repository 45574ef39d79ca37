/*
 * ACTION_PAY_INTERFACE: submits the payment. Password-free when the amount is within the
 * config limit, else with the password the caller gave ({"payPassword"}). Answers
 * {returnCode, orderNo, status}.
 */
package internal;

import com.huawei.pay.model.RequestInfo;
import com.huawei.wallet.logic.account.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.pay.internal.BaseResponse;
import app.pay.internal.InitParams;
import app.pay.internal.PayParams;
import app.pay.internal.PayServerClient;

public class PayInterfaceCommand extends BridgeCommand {
    @Override
    public String executeCommandSync(String key, String jsonStr, String appId) {
        RequestInfo ri = request(appId);
        if (ri == null) {
            // A missing session answers PARAM_ERROR before any server call.
            return PayCodes.PARAM_ERROR;
        }
        InitParams init = new InitParams();
        init.appPid = appId;
        init.amount = ri.getAmount();
        init.serviceCatalog = ri.getServiceCatalog();
        // limitKey is set to the service catalog. QueryConfigDictCommand stores limit records in
        // PayStore under their limitKey.
        init.limitKey = ri.getServiceCatalog();
        // The null default keeps an absent payPassword as null rather than empty.
        init.payPassword = json(jsonStr).optString("payPassword", null);
        PayParams pay = new PayParams();
        pay.amount = init.getAmount();
        // The password is copied only when the amount is over the limit. A password-free payment
        // therefore sends a null payPassword, and JSONObject.put with null leaves that key out.
        pay.passwordFree = InitParams.isAmountWithinLimit(init);
        if (!pay.passwordFree) {
            InitParams.copyPayPassword(init, pay);
        }
        try {
            BaseResponse r = PayServerClient.call(ri.getPaySiteUrl() + "/pay", new JSONObject()
                    .put("requestId", ri.getRequestInfoRequestID()).put("applicationID", ri.getApplicationID())
                    .put("userID", AccountManager.getInstance().getAccountInfo().getUserId())
                    .put("amount", pay.amount).put("passwordFree", pay.passwordFree)
                    .put("payPassword", pay.payPassword));
            // The order number becomes the request's transaction id, which PayResultQueryCommand
            // needs for polling. It is null when the response has none.
            ri.setTransactionId(r.json.optString("orderNo", null));
            // The answer echoes the server's return code. orderNo and status fall back to empty
            // strings when the response lacks them.
            return new JSONObject().put("returnCode", r.getReturnCode()).put("orderNo", r.json.optString("orderNo"))
                    .put("status", r.json.optString("status")).toString();
        } catch (JSONException e) {
            return "-1";
        }
    }
}
