/*
 * ACTION_QUERY_WALLET: balance and pay types of the signed-in user, then the accepted agreement
 * version is uploaded. Answers {returnCode, balance, payTypes}.
 */
package internal;

import com.huawei.pay.model.RequestInfo;
import com.huawei.wallet.logic.account.AccountManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pay.internal.InitCache;
import app.pay.internal.PayServerClient;
import app.pay.internal.QueryWalletResponse;

public class QueryWalletCommand extends BridgeCommand {
    @Override
    public String executeCommandSync(String key, String jsonStr, String appId) {
        RequestInfo ri = request(appId);
        if (ri == null) {
            // A missing session answers PARAM_ERROR before the wallet query.
            return PayCodes.PARAM_ERROR;
        }
        try {
            QueryWalletResponse r = PayServerClient.queryWallet(ri.getPaySiteUrl(), new JSONObject()
                    .put("userID", AccountManager.getInstance().getAccountInfo().getUserId())
                    .put("applicationID", ri.getApplicationID()));
            // Pay types are cached and the agreement is uploaded only when the return code is "0".
            // Any other code still gets an answer built from the response.
            if ("0".equals(r.getReturnCode())) {
                // The pay types go both to InitCache under this appId and onto the request, where
                // CashierCounterData reads them through getMyPayType.
                InitCache.putPayTypeInfo(appId, r.payTypeInfo);
                ri.setMyPayType(r.payTypeInfo);
                PayServerClient.uploadAgreement(context(), ri.getPaySiteUrl(), ri, ri.getSdkPayVersion());
            }
            // balance and payTypes come from the response whatever its return code; a
            // JSONException answers "-1".
            return new JSONObject().put("returnCode", r.getReturnCode()).put("balance", r.balance)
                    .put("payTypes", new JSONArray(r.payTypeInfo.payTypes)).toString();
        } catch (JSONException e) {
            return "-1";
        }
    }
}
