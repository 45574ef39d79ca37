/*
 * Keys and limits shared by the privacy prompts: preference keys in the "privacy_sp" file,
 * secure-settings keys, the target versions that stored versions are compared against, and the
 * resend interval.
 */
package com.huawei.hms.privacy;

public interface PrivacyConstant {
    String coreVersionKey = "hms_privacy_vresion";
    String analyticsVersionKey = "hms_analytics_vresion";
    int defaultVersion = 0;
    int hmsPrivacyVersion = 40001000;
    int hmsAnalyticsVersion = 40001000;

    String HMS_SATEMENT_KEY = "hw_hms_satetement_agreed";
    String ANALYTICS_SATEMENT_KEY = "hw_app_analytics_state";

    int SETTINGS_DEFAULT_VALUE = 2;
    /**
     * 86,400,000 ms; a prompt may be sent again only when more than this has passed since the last
     * send.
     */
    long ONE_DAY = 1000 * 60 * 60 * 24;

    String SEND_COUNT = "send_count";
    String LAST_NOTICE_TIME = "last_notice_time";

    String REBOOT_SEND_COUNT = "reboot_send_count";
    String LAST_REBOOT_SEND_TIME = "last_reboot_send_time";

    String spName = "privacy_sp";

}
