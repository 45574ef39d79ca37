/*
 * The wallet answer: balance and pay types.
 */
package app.pay.internal;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryWalletResponse extends BaseResponse {
    public String balance;
    public final PayTypeInfo payTypeInfo = new PayTypeInfo();

    @Override
    void parse(JSONObject body) {
        super.parse(body);
        // A missing balance reads as "0.00".
        balance = body.optString("balance", "0.00");
        JSONArray types = body.optJSONArray("payTypes");
        // The null test in the loop condition leaves payTypes empty when the array is absent;
        // entries are appended to the final list.
        for (int i = 0; types != null && i < types.length(); i++) {
            payTypeInfo.payTypes.add(types.optString(i));
        }
    }
}
