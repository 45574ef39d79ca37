/*
 * ACTION_STORE: {"key": k} reads a boolean pay preference ("true"/"false"); {"key": k, "value": v}
 * stores it and answers "0".
 */
package internal;

import org.json.JSONObject;

import app.pay.internal.WalletPrefs;

public class StoreCommand extends BridgeCommand {
    @Override
    public String executeCommandSync(String key, String args) {
        JSONObject in = json(args);
        String name = in.optString("key");
        if (name.isEmpty()) {
            return "-1";
        }
        WalletPrefs prefs = WalletPrefs.getInstance(context());
        if (!in.has("value")) {
            return String.valueOf(prefs.sp.getBoolean(name, false));
        }
        prefs.sp.edit().putBoolean(name, in.optBoolean("value")).commit();
        return "0";
    }
}
