/*
 * Header of a HMSCoreService request: who calls (app id, package), with which SDK and session.
 */
package com.huawei.hms.core.aidl;

import android.text.TextUtils;

import com.huawei.hms.core.aidl.annotation.Packed;
import com.huawei.hms.support.api.transport.IMessageEntity;

import java.util.List;

public class RequestHeader implements IMessageEntity {
    @Packed
    private String appID;

    @Packed
    private String packageName;

    @Packed
    private int sdkVersion;

    @Packed
    private String sessionId;

    /**
     * No setter is declared for this list. getApiNameList hands back the field itself, so it is
     * null on a new header, and changes made through the returned list change the header.
     */
    @Packed
    private List<String> apiNameList;

    @Packed
    private int apiLevel;

    @Packed
    private int kitSdkVersion;

    @Packed
    private String originApiName;

    public RequestHeader() {
    }

    /**
     * A header is valid only when both appID and packageName are non-empty. TextUtils.isEmpty
     * treats null and "" alike, so a header built with the no-argument constructor is invalid. The
     * SDK version, session and the other fields are not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(appID) && !TextUtils.isEmpty(packageName);
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<String> getApiNameList() {
        return apiNameList;
    }

    public int getApiLevel() {
        return apiLevel;
    }

    public void setApiLevel(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    public int getKitSdkVersion() {
        return kitSdkVersion;
    }

    public void setKitSdkVersion(int kitSdkVersion) {
        this.kitSdkVersion = kitSdkVersion;
    }

    public String getOriginApiName() {
        return originApiName;
    }

    public void setOriginApiName(String originApiName) {
        this.originApiName = originApiName;
    }
}
