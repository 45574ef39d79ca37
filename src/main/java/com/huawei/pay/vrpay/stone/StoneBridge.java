/*
 * Routes action keys to command objects. mappingApi fills a static table that maps seventeen
 * action strings to BridgeCommand instances, and the startCommand and startCommandSync overloads
 * look up the key and pass the arguments to that command. mappingApi must run before any lookup,
 * or every key misses. The asynchronous calls return nothing and only log an empty or unknown key.
 * The synchronous calls return the command's string, or "-1" when the key is empty or unmapped.
 */
package com.huawei.pay.vrpay.stone;

import android.text.TextUtils;

import com.huawei.pay.vrpay.stone.action.ResourceLoader;
import com.huawei.wallet.utils.log.LogC;

import java.util.HashMap;

import internal.BridgeCommand;
import internal.CashierCounterData;
import internal.CheckDeviceRootCommand;
import internal.DevelopSignCommand;
import internal.ExitPayCommand;
import internal.GrsCommand;
import internal.LoginAccountCommand;
import internal.MatchServiceLandCommand;
import internal.PayInterfaceCommand;
import internal.PayResultQueryCommand;
import internal.QueryConfigDictCommand;
import internal.QueryVrSubscribeCommand;
import internal.QueryWalletCommand;
import internal.ReportBiData;
import internal.ReportResultCommand;
import internal.RequestPermissionCommand;
import internal.StoreCommand;

public class StoneBridge {

    private static final String TAG = "StoneBridge";

    /**
     * Because the table is static, every instance shares it. It is a plain HashMap with no
     * locking.
     */
    private static HashMap<String, BridgeCommand> apiMap = new HashMap<String, BridgeCommand>();

    /**
     * get instance
     *
     * @return StoneBridge
     */
    public static StoneBridge getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the instance exactly once.
     */
    static final class SingletonHolder {
        private static StoneBridge instance = new StoneBridge();
    }

    /**
     * Calling this again replaces every entry, and the entries built with new get fresh command
     * objects.
     */
    public void mappingApi() {
        apiMap.put("ACTION_CHECK_DEVICE_ROOT", new CheckDeviceRootCommand());
        apiMap.put("ACTION_STORE", new StoreCommand());
        apiMap.put("ACTION_GRS", new GrsCommand());
        apiMap.put("ACTION_QUERY_WALLET", new QueryWalletCommand());
        apiMap.put("ACTION_QUERY_VR_SUBSCRIBE", new QueryVrSubscribeCommand());
        apiMap.put("ACTION_PAY_RESULT_QUERY", new PayResultQueryCommand());
        apiMap.put("ACTION_DEVELOP_SIGN", new DevelopSignCommand());
        apiMap.put("ACTION_PAY_INTERFACE", new PayInterfaceCommand());
        apiMap.put("ACTION_RESOURCE_LOADER", ResourceLoader.getInstance());
        apiMap.put("ACTION_LOGIN_ACCOUNT", new LoginAccountCommand());
        apiMap.put("ACTION_REQUEST_PERMISSION", new RequestPermissionCommand());
        apiMap.put("ACTION_MATCH_SERVICE_LAND", new MatchServiceLandCommand());
        apiMap.put("ACTION_GET_CASHIER_COUNTER_DATA", CashierCounterData.Holder.create());
        apiMap.put("ACTION_QUERY_CONFIG_DICT", new QueryConfigDictCommand());
        apiMap.put("ACTION_REPORT_RESULT", new ReportResultCommand());
        apiMap.put("ACTION_EXIT_PAY", new ExitPayCommand());
        apiMap.put("ACTION_REPORT_BI", ReportBiData.Holder.create());
    }

    /**
     * start command
     *
     * @param appId   the request_id
     * @param jsonStr json data
     * @param key     data key for stoneapi
     */
    public void startCommand(String appId, String jsonStr, String key) {
        // The channel defaults to an empty string.
        startCommand(appId, jsonStr, key, "");
    }

    /**
     * start command
     *
     * @param appId   the request_id
     * @param jsonStr json data
     * @param key     data key for stoneapi
     * @param channel channel to send data
     */
    public void startCommand(String appId, String jsonStr, String key, String channel) {
        LogC.i(TAG, key, false);
        // TextUtils.isEmpty covers both null and "", so neither reaches the table lookup.
        if (TextUtils.isEmpty(key)) {
            LogC.e(TAG, "command uri empty", false);
            return;
        }
        // The result is null for an unmapped key and for every key when mappingApi has not run
        // yet; both cases are only logged.
        BridgeCommand bridgeCommand = apiMap.get(key);
        if (bridgeCommand != null) {
            bridgeCommand.executeCommand(appId, jsonStr, key, channel);
        } else {
            LogC.e(TAG, "startCommand bridge null", false);
        }
    }

    /**
     * start command sync
     *
     * @param key key
     * @return string
     */
    public String startCommandSync(String key) {
        // The args default to an empty string.
        return startCommandSync(key, "");
    }

    /**
     * start command sync
     *
     * @param key  string
     * @param args data value string
     * @return string
     */
    public String startCommandSync(String key, String args) {
        if (TextUtils.isEmpty(key)) {
            LogC.e(TAG, "startCommandSync uri empty", false);
        } else {
            BridgeCommand bridgeCommand = apiMap.get(key);
            if (bridgeCommand != null) {
                LogC.i(TAG, "startCommandSync bridge ".concat(String.valueOf(key)), false);
                return bridgeCommand.executeCommandSync(key, args);
            }
            LogC.e(TAG, "startCommandSync bridge null", false);
        }

        // "-1" is the sentinel for an empty or unmapped key, and a command that itself returns
        // "-1" looks the same to the caller.
        return "-1";
    }

    /**
     * start command sync
     *
     * @param key        key
     * @param jsonStr    json data
     * @param callbackId callback id
     * @return string
     */
    public String startCommandSync(String key, String jsonStr, String callbackId) {
        if (TextUtils.isEmpty(key)) {
            LogC.e(TAG, "startCommandSync uri empty", false);
        } else {
            BridgeCommand bridgeCommand = apiMap.get(key);
            if (bridgeCommand != null) {
                LogC.i(TAG, "startCommandSync bridge ".concat(String.valueOf(key)), false);
                // This overload passes the key, the JSON and the callback id to the command's
                // three-argument executeCommandSync. Lookup and fallback behave as in the
                // two-argument version.
                return bridgeCommand.executeCommandSync(key, jsonStr, callbackId);
            }
            LogC.e(TAG, "startCommandSync bridge null", false);
        }

        return "-1";
    }

}
