/*
 * Resolves a service URL through the GRS SDK. Both public entry points end in the GrsBaseInfo
 * overload, which fills a default app name and copies the info with all whitespace stripped. It
 * then initialises the SDK with that copy and performs a blocking lookup. Every path refuses to
 * run on the main thread, and an unresolved address comes back as an empty string.
 */
package com.huawei.tracking;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hwid.device.DeviceInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于获取Grs地址
 *
 */
public class GrsUrlFetcher {

    public GrsUrlFetcher() {
    }

    /**
     * The app name is fixed to "hms", so the arguments shift: service becomes the lookup tag and
     * name becomes the key.
     */
    public String getGrsUrl(Context context, String countryCode, String service, String name) {
        return getGrsUrl(context, "hms", countryCode, service, name);
    }

    /**
     * Here service is the app name, while tag and id are what gets looked up; the other fields
     * come from Build values and this app's version name.
     */
    public String getGrsUrl(Context context, String service, String countryCode, String tag, String id) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("must not be called on the UI thread");
        }
        if (tag == null || id == null) {
            throw new IllegalArgumentException("service, key must not be null");
        }
        GrsBaseInfo info = new GrsBaseInfo();
        info.setAndroidVersion(Build.VERSION.RELEASE);
        info.setDeviceModel(Build.MODEL);
        info.setRomVersion(DeviceInfo.romVersion);
        info.setAppName(service);
        // An empty or null country falls back to "CN".
        countryCode = TextUtils.isEmpty(countryCode) ? "CN" : countryCode;
        info.setSerCountry(countryCode);
        info.setVersionName(PackageUtils.getVersionName(context));
        return getGrsUrl(context, info, tag, id);
    }

    public String getGrsUrl(Context context, GrsBaseInfo info, String service, String name) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("must not be called on the UI thread");
        }
        if (info == null || service == null || name == null) {
            throw new IllegalArgumentException("params, service, key must not be null");
        }
        // This writes the default into the caller's own info object before the copy is made.
        if (TextUtils.isEmpty(info.getAppName())) {
            info.setAppName("hms");
        }
        GrsBaseInfo cleanInfo = cleanInfo(info);
        return queryGrsUrl(context, cleanInfo, service, name);
    }

    /**
     * 加载GRS地址
     *
     * @param context 上下文
     * @param info    系统信息
     * @param service service 名称
     * @param name    name 名称
     * @return url
     */
    private static String queryGrsUrl(Context context, GrsBaseInfo info, String service, String name) {
        // The SDK is re-initialised on every lookup with the cleaned info, so each call can use
        // different device or country values.
        GrsApi.grsSdkInit(context, info);
        String url = GrsApi.synGetGrsUrl(service, name);
        return TextUtils.isEmpty(url) ? "" : url;
    }

    /**
     * Only these nine fields are carried into a new object, each with whitespace removed and null
     * turned into an empty string.
     */
    private static GrsBaseInfo cleanInfo(GrsBaseInfo info) {
        GrsBaseInfo baseInfo = new GrsBaseInfo();
        baseInfo.setAndroidVersion(stripWhitespace(info.getAndroidVersion()));
        baseInfo.setAppName(stripWhitespace(info.getAppName()));
        baseInfo.setDeviceModel(stripWhitespace(info.getDeviceModel()));
        baseInfo.setIssueCountry(stripWhitespace(info.getIssueCountry()));
        baseInfo.setRegCountry(stripWhitespace(info.getRegCountry()));
        baseInfo.setRomVersion(stripWhitespace(info.getRomVersion()));
        baseInfo.setSerCountry(stripWhitespace(info.getSerCountry()));
        baseInfo.setUid(stripWhitespace(info.getUid()));
        baseInfo.setVersionName(stripWhitespace(info.getVersionName()));
        return baseInfo;
    }

    /**
     * Removes every whitespace character, not just the ends: " 10 .0 " becomes "10.0", and null
     * becomes "".
     */
    private static String stripWhitespace(String value) {
        String result = "";
        if (value != null) {
            Pattern p = Pattern.compile("\\s");
            Matcher m = p.matcher(value);
            result = m.replaceAll("");
        }
        return result;
    }
}
