/*
 * Builds the single-record JSON array that reports an "agreementEvent" carrying the SDK pay
 * version for the current request's user and application. The record takes the package name from
 * the runtime application context and fills the remaining fields with fixed strings or clock
 * readings.
 */
package app.pay.internal;

import android.content.Context;

import com.huawei.pay.model.RequestInfo;
import com.huawei.wallet.utils.log.LogC;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for client information operations
 */
public final class ClientInfoUtil {
    
    /**
     * Build upload data JSON array for client info reporting
     * 
     * @param requestInfo Request information
     * @param sdkPayVersion Value reported with the agreement event
     * @return JSONArray containing the upload data
     */
    static JSONArray buildUploadData(final RequestInfo requestInfo, final int sdkPayVersion) {
        // The context is used only for the package name, so the runtime must be set up before this
        // is called.
        Context context = AppRuntime.instance.getRuntime().applicationContext;
        JSONArray dataList = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userID", requestInfo.getRequestInfoUserID());
            jsonObject.put("applicationID", requestInfo.getApplicationID());
            jsonObject.put("package", context.getPackageName());
            // netType, plmn, clientID and reserved are fixed strings here and are the same on
            // every call.
            jsonObject.put("netType", "-1");
            jsonObject.put("plmn", "-1");
            jsonObject.put("clientID", "-1");
            // The transaction ID joins a generated ID, the current time in milliseconds, and a
            // second generated ID, with no separators between them.
            jsonObject.put("tranID",
                    IdUtil.generateId() + (System.currentTimeMillis() + "") + IdUtil.generateId());
            // stime and etime read the clock separately, so they can differ by a millisecond.
            jsonObject.put("stime", System.currentTimeMillis() + "");
            jsonObject.put("etime", System.currentTimeMillis() + "");
            jsonObject.put("type", "0");
            jsonObject.put("operation", "agreementEvent");
            jsonObject.put("value", sdkPayVersion);
            jsonObject.put("reserved", "-1");
            dataList.put(jsonObject);
        } catch (JSONException e) {
            LogC.e("ClientInfoUtil", "getUploadData JSONException", false);
        }
        return dataList;
    }
}
