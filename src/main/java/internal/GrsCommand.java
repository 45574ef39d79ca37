/*
 * ACTION_GRS: looks up the pay, bill, order and analytics sites of the request through GrsClient
 * (not on the main thread); "0" when the pay site is known, else "-1".
 */
package internal;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.pay.model.RequestInfo;

import app.pay.internal.GrsClient;

public class GrsCommand extends BridgeCommand {
    @Override
    public String executeCommandSync(String key, String jsonStr, String appId) {
        RequestInfo ri = request(appId);
        if (ri == null) {
            return "-1";
        }
        Context ctx = context();
        ri.setPaySiteUrl(GrsClient.query(ctx, "com.huawei.cloud.pay"));
        ri.setBillSiteUrl(GrsClient.query(ctx, "com.huawei.cloud.bill"));
        ri.setOrderSiteUrl(GrsClient.query(ctx, "com.huawei.cloud.order"));
        ri.setAnalysisSiteUrl(GrsClient.query(ctx, "com.huawei.cloud.hianalytics"));
        return TextUtils.isEmpty(ri.getPaySiteUrl()) ? "-1" : "0";
    }
}
