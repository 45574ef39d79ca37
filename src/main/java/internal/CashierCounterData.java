/*
 * ACTION_GET_CASHIER_COUNTER_DATA: what the pay screen shows: product, amount, currency, coupon
 * total and count, pay types.
 */
package internal;

import com.huawei.pay.model.RequestInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pay.internal.PayTypeInfo;

public final class CashierCounterData extends BridgeCommand {
    /**
     * create() returns a new command on every call; nothing is cached or shared between calls.
     */
    public static final class Holder {
        public static BridgeCommand create() {
            return new CashierCounterData();
        }
    }

    @Override
    public String executeCommandSync(String key, String jsonStr, String appId) {
        // Without a RequestInfo cached for this appId in InitCache there is nothing to show, so
        // the answer is "-1".
        RequestInfo ri = request(appId);
        if (ri == null) {
            return "-1";
        }
        // The coupon state is set from the request's current amount right before it is read, so
        // the counter data uses this amount.
        ri.setCouponStateInfo(ri.getAmount());
        CouponStateInfo coupons = ri.getCouponStateInfo();
        PayTypeInfo types = ri.getMyPayType();
        try {
            // A request with no pay type info still answers, with an empty payTypes array; any
            // JSONException answers "-1".
            return new JSONObject().put("productName", ri.getRequestInfoProductName())
                    .put("amount", ri.getAmount()).put("currency", ri.getCurrency())
                    .put("couponAmount", coupons.amount).put("couponCount", coupons.couponCount)
                    .put("payTypes", types == null ? new JSONArray() : new JSONArray(types.payTypes)).toString();
        } catch (JSONException e) {
            return "-1";
        }
    }
}
