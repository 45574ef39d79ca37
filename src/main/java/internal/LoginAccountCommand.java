/*
 * ACTION_LOGIN_ACCOUNT: {loggedIn, userId, serviceCountryCode} of the signed-in account.
 */
package internal;

import com.huawei.wallet.logic.account.AccountManager;
import com.huawei.wallet.model.account.AccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAccountCommand extends BridgeCommand {
    @Override
    public String executeCommandSync(String key, String args) {
        // This is the two-argument form, so the appId plays no part and the answer follows the
        // account AccountManager holds.
        AccountManager manager = AccountManager.getInstance();
        AccountInfo info = manager.getAccountInfo();
        try {
            // loggedIn is asked of the manager with the context, apart from the cached AccountInfo
            // fields; a JSONException answers "-1".
            return new JSONObject().put("loggedIn", manager.hasLoginHWAccount(context()))
                    .put("userId", info.getUserId()).put("serviceCountryCode", info.getServiceCountryCode()).toString();
        } catch (JSONException e) {
            return "-1";
        }
    }
}
