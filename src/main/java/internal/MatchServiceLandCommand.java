/*
 * ACTION_MATCH_SERVICE_LAND: "true" when the request's site (China or not) fits the account's
 * service country.
 */
package internal;

import com.huawei.pay.model.RequestInfo;

import app.pay.internal.AccountUtil;

public class MatchServiceLandCommand extends BridgeCommand {
    @Override
    public String executeCommandSync(String key, String jsonStr, String appId) {
        RequestInfo ri = request(appId);
        return String.valueOf(ri != null && ri.isChinaSiteIdPay() == AccountUtil.isServerCountryChina());
    }
}
