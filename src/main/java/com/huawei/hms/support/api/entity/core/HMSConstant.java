/*
 * Shared constants: a package name, a fore-connect key, two observer condition codes, 2000 and
 * 2001, and the class name of a foreground activity.
 */
package com.huawei.hms.support.api.entity.core;

/**
 * HMSConstant
 */
public interface HMSConstant {
    String PACKAGE_NAME = "com.huawei.hwid";
    String FORE_CONNECT = "FORE_CONNECT";

    /**
     * 监听者条件
     */
    interface Observer {

        int CONNECT_OBSERVER = 2000;
        int FORE_ACTIVITY_OBSERVER = 2001;
    }

    /**
     * Activity
     */
    interface Activity {
        String FORE_GROUND_ACTIVITY = "com.huawei.hms.core.activity.JumpActivity";
    }
}
