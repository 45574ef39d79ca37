/*
 * ACTION_PAY_RESULT_QUERY: polls the order state a few times; "paid" → "0", still unpaid after the
 * last poll → UNPAID, a server error → its code.
 */
package internal;

import android.text.TextUtils;

import com.huawei.pay.model.RequestInfo;

import org.json.JSONException;
import org.json.JSONObject;

import app.pay.internal.BaseResponse;
import app.pay.internal.PayServerClient;

public class PayResultQueryCommand extends BridgeCommand {
    /**
     * Each unpaid poll is followed by a 100 ms sleep, the last one too. An order that stays unpaid
     * costs three calls and about 300 ms of sleep.
     */
    private static final int POLLS = 3;

    @Override
    public String executeCommandSync(String key, String jsonStr, String appId) {
        RequestInfo ri = request(appId);
        // Polling needs the transaction id that PayInterfaceCommand stores from the pay response.
        // Without it there is nothing to ask for.
        if (ri == null || TextUtils.isEmpty(ri.getTransactionId())) {
            return PayCodes.PARAM_ERROR;
        }
        // The order site from GRS is preferred, and the pay site is used when no order site was
        // found.
        String site = TextUtils.isEmpty(ri.getOrderSiteUrl()) ? ri.getPaySiteUrl() : ri.getOrderSiteUrl();
        for (int i = 0; i < POLLS; i++) {
            BaseResponse r;
            try {
                r = PayServerClient.call(site + "/payResult", new JSONObject().put("orderNo", ri.getTransactionId()));
            } catch (JSONException e) {
                return "-1";
            }
            // Any return code other than "0" stops polling and is answered as is, before the
            // status is looked at.
            if (!"0".equals(r.getReturnCode())) {
                return r.getReturnCode();
            }
            if ("paid".equals(r.json.optString("status"))) {
                return PayCodes.OK;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling stops. An interrupted wait answers
                // UNPAID, not an error.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return PayCodes.UNPAID;
    }
}
