/*
 * Holds the device and app attributes used to match a config request, and is built only through
 * Builder. getAllMatcherParams flattens the non-null fields into a map keyed by Constant names,
 * adds the extension entries, and toString renders that map for ConfParams and the logs. The
 * Builder sets the SDK version by default and can add three gray bucket digits taken from
 * ConfManager's gray id. The built object keeps the builder's own extension map, so adding to the
 * builder after build also changes objects already built.
 */
package com.huawei.hms.framework.network.restclient.conf;

import com.huawei.hms.framework.common.ContainerUtils;
import com.huawei.hms.framework.common.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MatcherParams {

    private static final String TAG = "MatcherParams";

    /**
     * Keys for the ones, tens and hundreds digits of the gray id's hash, in that order.
     */
    private static final String[] GRAY_FLAG = {"Gray-ID", "Gray-ID1", "Gray-ID2"};

    private String appVersion;
    private String uid;
    private String regCountry;
    private String serCountry;
    private String issueCountry;
    private String androidVersion;
    private String romVersion;
    private String deviceModel;
    private String sdkVersion;
    private Map<String, String> extendParams;

    private MatcherParams(Builder builder) {
        appVersion = builder.appVersion;
        uid = builder.uid;
        regCountry = builder.regCountry;
        serCountry = builder.serCountry;
        issueCountry = builder.issueCountry;
        androidVersion = builder.androidVersion;
        romVersion = builder.romVersion;
        deviceModel = builder.deviceModel;
        sdkVersion = builder.sdkVersion;
        extendParams = builder.extendParams;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getUid() {
        return uid;
    }

    public String getRegCountry() {
        return regCountry;
    }

    public String getSerCountry() {
        return serCountry;
    }

    public String getIssueCountry() {
        return issueCountry;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public Map<String, String> getExtendParams() {
        return extendParams;
    }

    /**
     * Extension entries are added last, so an extension key equal to a standard name such as "uid"
     * replaces that field's value.
     */
    public Map<String, String> getAllMatcherParams() {
        Map<String, String> matcherMap = new HashMap<String, String>(2);
        if (getAppVersion() != null) {
            matcherMap.put(Constant.APP_VERSION, getAppVersion());
        }
        if (getUid() != null) {
            matcherMap.put(Constant.UID, getUid());
        }
        if (getRegCountry() != null) {
            matcherMap.put(Constant.REG_COUNTRY, getRegCountry());
        }

        if (getSerCountry() != null) {
            matcherMap.put(Constant.SER_COUNTRY, getSerCountry());
        }

        if (getIssueCountry() != null) {
            matcherMap.put(Constant.ISSUE_COUNTRY, getIssueCountry());
        }

        if (getAndroidVersion() != null) {
            matcherMap.put(Constant.ANDROID_VERSION, getAndroidVersion());
        }

        if (getRomVersion() != null) {
            matcherMap.put(Constant.ROM_VERSION, getRomVersion());
        }
        if (getDeviceModel() != null) {
            matcherMap.put(Constant.DEVICE_MODEL, getDeviceModel());
        }
        if (getSdkVersion() != null) {
            matcherMap.put(Constant.SDK_VERSION, getSdkVersion());
        }
        if (extendParams != null) {
            matcherMap.putAll(extendParams);
        }
        return matcherMap;
    }

    @Override
    public String toString() {
        // The rendered map is what appears after "#" in ConfParams.toString.
        return ContainerUtils.toString(getAllMatcherParams());
    }

    /**
     * Builder
     */
    public static final class Builder {
        private String appVersion;
        private String uid;
        private String regCountry;
        private String serCountry;
        private String issueCountry;
        private String androidVersion;
        private String romVersion;
        private String deviceModel;
        private String sdkVersion;
        private Map<String, String> extendParams;

        /**
         * A new builder sets the current SDK version and an empty extension map that
         * addExtendParams and enableGradID fill.
         */
        public Builder() {
            sdkVersion = Version.getVersion();
            extendParams = new HashMap<String, String>(4);
        }

        /**
         * The extension map is copied into a new HashMap, so edits made through this builder leave
         * the source object's map unchanged.
         */
        public Builder(MatcherParams matcherParams) {
            appVersion = matcherParams.getAppVersion();
            uid = matcherParams.getUid();
            regCountry = matcherParams.getRegCountry();
            serCountry = matcherParams.getSerCountry();
            issueCountry = matcherParams.getIssueCountry();
            androidVersion = matcherParams.getAndroidVersion();
            romVersion = matcherParams.getRomVersion();
            deviceModel = matcherParams.getDeviceModel();
            sdkVersion = matcherParams.getSdkVersion();
            extendParams = new HashMap<String, String>(matcherParams.getExtendParams());
        }

        /**
         * App version
         *
         * @param appVersion The app version
         * @return the
         */
        public final Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * uid
         *
         * @param uid The uid
         * @return the
         */
        public final Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        /**
         * Registered country
         *
         * @param regCountry The registered country
         * @return the
         */
        public final Builder regCountry(String regCountry) {
            this.regCountry = regCountry;
            return this;
        }

        /***
         * Service country
         *
         * @param serCountry The service country
         * @return the
         */
        public final Builder serCountry(String serCountry) {
            this.serCountry = serCountry;
            return this;
        }

        /**
         * Issue country
         *
         * @param issueCountry The issue country
         * @return the
         */
        public final Builder issueCountry(String issueCountry) {
            this.issueCountry = issueCountry;
            return this;
        }

        /**
         * Android version
         *
         * @param androidVersion The android version
         * @return the
         */
        public final Builder androidVersion(String androidVersion) {
            this.androidVersion = androidVersion;
            return this;
        }

        /**
         * Rom version
         *
         * @param romVersion The rom version
         * @return the
         */
        public final Builder romVersion(String romVersion) {
            this.romVersion = romVersion;
            return this;
        }

        /**
         * Device model
         *
         * @param deviceModel The device model
         * @return the
         */
        public final Builder deviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        /**
         * Set sdkVersion = null; or set sdkVersion = Version.getVersion();
         *
         * @param enable true to open the sdkVersion flag query. False refuse the sdkVersion flag query
         * @return the
         */
        public final Builder enableSdkVersion(boolean enable) {
            // Passing false drops the SDK version, so getAllMatcherParams leaves out
            // "sdk_version".
            if (enable) {
                this.sdkVersion = Version.getVersion();
            } else {
                this.sdkVersion = null;
            }
            return this;
        }

        /**
         * AddExtendParamse
         *
         * @param key matcher key.
         * @param value matcher value
         * @return the
         */
        public final Builder addExtendParams(String key, String value) {
            // Adding a key again replaces its value.
            this.extendParams.put(key, value);
            return this;
        }

        /**
         * Interface to open the gray request
         *
         * @param enable true to open the gray request. The false gray is not opened
         * @return the
         */
        public final Builder enableGradID(boolean enable) {
            if (enable) {
                // Math.abs(Integer.MIN_VALUE) is still negative, so the check below sets that case
                // to 0 to keep every digit in 0..9.
                int grayIdHash = Math.abs(ConfManager.getInstance().getGrayID().hashCode());
                if (grayIdHash == Integer.MIN_VALUE) {
                    grayIdHash = 0;
                }
                Logger.v(TAG, "build grayID[1-2]: " + grayIdHash);
                int[] gradIdArray = new int[3];
                // Example: hash 12345 gives [5, 4, 3], so Gray-ID=5, Gray-ID1=4, Gray-ID2=3; a
                // stable gray id keeps the same buckets on each build.
                gradIdArray[0] = grayIdHash % Constant.TEN_DIGIT;
                gradIdArray[1] = grayIdHash / Constant.TEN_DIGIT % Constant.TEN_DIGIT;
                gradIdArray[2] = grayIdHash / Constant.HUNDRED_DIGIT % Constant.TEN_DIGIT;

                Logger.v(TAG, "build grayID[1-2]: %s", Arrays.toString(gradIdArray));
                for (int index = 0; index < gradIdArray.length; index++) {
                    extendParams.put(GRAY_FLAG[index], String.valueOf(gradIdArray[index]));
                }
            } else {
                // Removes all three gray keys, including any added by hand through
                // addExtendParams.
                for (String grayFlag : GRAY_FLAG) {
                    extendParams.remove(grayFlag);
                }
            }
            return this;
        }

        /**
         * Create matchParams
         * @return MatcherParams
         */
        public final MatcherParams build() {
            // The new object shares this builder's extension map instead of a copy.
            return new MatcherParams(this);
        }
    }
}
