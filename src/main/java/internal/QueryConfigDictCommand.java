/*
 * ACTION_QUERY_CONFIG_DICT: reads the pay limits from the server's config dictionary into PayStore.
 */
package internal;

import com.huawei.pay.model.RequestInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.pay.internal.BaseResponse;
import app.pay.internal.PayLimitRecord;
import app.pay.internal.PayServerClient;
import app.pay.internal.PayStore;

public class QueryConfigDictCommand extends BridgeCommand {
    @Override
    public String executeCommandSync(String key, String jsonStr, String appId) {
        RequestInfo ri = request(appId);
        if (ri == null) {
            // A missing session answers PARAM_ERROR before the server is called.
            return PayCodes.PARAM_ERROR;
        }
        BaseResponse r = PayServerClient.call(ri.getPaySiteUrl() + "/configDict", new JSONObject());
        // The answer is the server's return code even when records were stored. A missing limits
        // array stores nothing, because the null check sits in the loop condition.
        JSONArray limits = r.json.optJSONArray("limits");
        for (int i = 0; limits != null && i < limits.length(); i++) {
            JSONObject o = limits.optJSONObject(i);
            PayLimitRecord record = new PayLimitRecord();
            // Absent fields take the opt defaults, false and 0, so a record without maxAmount has
            // a limit of 0.
            record.enabled = o.optBoolean("enabled");
            record.limitInfo = new PayLimitRecord.LimitInfo();
            record.limitInfo.limitType = o.optString("limitType");
            record.limitInfo.maxAmount = o.optLong("maxAmount");
            // A later entry with the same limitKey replaces the earlier record in the shared limit
            // store.
            PayStore.instance.limitStore.put(o.optString("limitKey"), record);
        }
        return r.getReturnCode();
    }
}
