/*
 * A pay command behind StoneBridge. The sync forms answer "-1" unless a command overrides them;
 * the async form runs executeCommandSync(key, json, appId) on the pay pool and hands the answer
 * to the listener registered for the appId.
 */
package internal;

import android.content.Context;

import com.huawei.pay.model.RequestInfo;
import com.huawei.wallet.utils.log.LogC;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.pay.internal.InitCache;
import app.pay.internal.ThreadPools;

public abstract class BridgeCommand {
    /** Receives the answers of async commands for one appId. */
    public interface Listener {
        void onCommandResult(String key, String channel, String result);
    }

    private static final Map<String, Listener> LISTENERS = new ConcurrentHashMap<>();

    public static void setListener(String appId, Listener listener) {
        if (listener == null) {
            LISTENERS.remove(appId);
        } else {
            LISTENERS.put(appId, listener);
        }
    }

    public void executeCommand(String appId, String jsonStr, String key, String channel) {
        ThreadPools.getInstance().threadPoolExecutor.execute(() -> {
            String result = executeCommandSync(key, jsonStr, appId);
            Listener listener = appId == null ? null : LISTENERS.get(appId);
            if (listener == null) {
                LogC.w("BridgeCommand", "no listener for " + key, false);
            } else {
                listener.onCommandResult(key, channel, result);
            }
        });
    }

    public String executeCommandSync(String key, String args) {
        return "-1";
    }

    /** The callbackId is the appPid of the pay session. */
    public String executeCommandSync(String key, String jsonStr, String callbackId) {
        return executeCommandSync(key, jsonStr);
    }

    static Context context() {
        return ContextHolder.Holder.INSTANCE.context;
    }

    static RequestInfo request(String appId) {
        return InitCache.findRequestInfo(appId);
    }

    static JSONObject json(String text) {
        try {
            return text == null || text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static String answer(String code, String desc) {
        try {
            return new JSONObject().put("returnCode", code).put("returnDesc", desc).toString();
        } catch (JSONException e) {
            return "-1";
        }
    }
}
