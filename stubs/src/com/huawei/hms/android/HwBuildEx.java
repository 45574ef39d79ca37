/*
 * Stand-in for the device maker's ROM build class: the ROM version and SDK level, read from the
 * system properties that such a ROM sets ("" and 0 on any other device).
 */
package com.huawei.hms.android;

import com.huawei.tracking.hianalytics.SystemPropertiesReader;

public class HwBuildEx {

    public static final String EMUI_VERSION = SystemPropertiesReader.get("ro.build.version.emui", "");

    public static class VERSION {
        public static final int EMUI_SDK_INT = parse(SystemPropertiesReader.get("ro.build.hw_emui_api_level", "0"));

        private static int parse(String value) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
