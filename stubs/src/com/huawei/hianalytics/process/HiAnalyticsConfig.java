/*
 * Stand-in for the analytics SDK's HiAnalyticsConfig (com.huawei.hianalytics.process): one event
 * type's settings. It keeps the collect URL, the auto-upload threshold and the id flags; no device
 * identifier is ever collected.
 */
package com.huawei.hianalytics.process;

public final class HiAnalyticsConfig {
    final String collectUrl;
    final int threshold;
    final boolean enableUdid;
    final boolean enableSn;
    final boolean enableImei;
    final boolean enableUuid;

    private HiAnalyticsConfig(Builder b) {
        collectUrl = b.collectUrl;
        threshold = b.threshold;
        enableUdid = b.enableUdid;
        enableSn = b.enableSn;
        enableImei = b.enableImei;
        enableUuid = b.enableUuid;
    }

    public static final class Builder {
        private String collectUrl;
        private int threshold = 10;
        private boolean enableUdid;
        private boolean enableSn;
        private boolean enableImei;
        private boolean enableUuid;

        public Builder setCollectURL(String url) {
            collectUrl = url;
            return this;
        }

        public Builder setAutoReportThreshold(int count) {
            threshold = count;
            return this;
        }

        public Builder setEnableUDID(boolean enable) {
            enableUdid = enable;
            return this;
        }

        public Builder setEnableSN(boolean enable) {
            enableSn = enable;
            return this;
        }

        public Builder setEnableImei(boolean enable) {
            enableImei = enable;
            return this;
        }

        public Builder setEnableUUID(boolean enable) {
            enableUuid = enable;
            return this;
        }

        public HiAnalyticsConfig build() {
            return new HiAnalyticsConfig(this);
        }
    }
}
