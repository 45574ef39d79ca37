/*
 * Stand-in for the GRS SDK's GrsBaseInfo: the device and country values a lookup is made with.
 */
package com.huawei.hms.framework.network.grs;

public class GrsBaseInfo {
    private String androidVersion;
    private String appName;
    private String countrySource;
    private String deviceModel;
    private String issueCountry;
    private String regCountry;
    private String romVersion;
    private String serCountry;
    private String uid;
    private String versionName;

    public String getAndroidVersion() { return androidVersion; }
    public void setAndroidVersion(String value) { androidVersion = value; }
    public String getAppName() { return appName; }
    public void setAppName(String value) { appName = value; }
    public String getCountrySource() { return countrySource; }
    public void setCountrySource(String value) { countrySource = value; }
    public String getDeviceModel() { return deviceModel; }
    public void setDeviceModel(String value) { deviceModel = value; }
    public String getIssueCountry() { return issueCountry; }
    public void setIssueCountry(String value) { issueCountry = value; }
    public String getRegCountry() { return regCountry; }
    public void setRegCountry(String value) { regCountry = value; }
    public String getRomVersion() { return romVersion; }
    public void setRomVersion(String value) { romVersion = value; }
    public String getSerCountry() { return serCountry; }
    public void setSerCountry(String value) { serCountry = value; }
    public String getUid() { return uid; }
    public void setUid(String value) { uid = value; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String value) { versionName = value; }
}
