/*
 * Stand-in for the wallet SDK's logger: hands every line on to android.util.Log.
 */
package com.huawei.wallet.utils.log;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class LogC {
    private static final String DEFAULT_TAG = "HwPay";

    private LogC() {
    }

    public static void init(Context context) {
        Log.i(DEFAULT_TAG, "log init");
    }

    public static void i(String tag, String msg, boolean sensitive) {
        Log.i(tag, msg);
    }

    public static void i(String msg, boolean sensitive) {
        Log.i(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg, boolean sensitive) {
        Log.d(tag, msg);
    }

    public static void d(String msg, boolean sensitive) {
        Log.d(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg, boolean sensitive) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg, boolean sensitive) {
        Log.e(tag, msg);
    }

    /** Error line with its code and detail map (the SDK also reports it; here it is only logged). */
    public static void e4HiAnalyticUploadErrLog(String msg, int code, Map<String, String> detail, boolean sensitive) {
        Log.e(DEFAULT_TAG, msg + " code=" + code + " " + detail);
    }
}
