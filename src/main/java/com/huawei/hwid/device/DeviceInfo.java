/*
 * Device facts for GRS look-ups: the ROM version (ro.build.version.emui, else Build.DISPLAY).
 */
package com.huawei.hwid.device;

import android.os.Build;
import android.text.TextUtils;

import com.huawei.tracking.hianalytics.SystemPropertiesReader;

public final class DeviceInfo {
    public static String romVersion = readRomVersion();

    private DeviceInfo() {
    }

    private static String readRomVersion() {
        String emui = SystemPropertiesReader.get("ro.build.version.emui", "");
        return TextUtils.isEmpty(emui) ? Build.DISPLAY : emui;
    }
}
