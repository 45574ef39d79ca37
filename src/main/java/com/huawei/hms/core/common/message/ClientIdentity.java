/*
 * Holds who is calling a service: app id, host app id, package, session, SDK versions, API names,
 * calling uid, transaction id and URI. It is built from a request header or from an app id and
 * package, and can cross process boundaries as a Parcelable. writeToParcel and CREATOR read and
 * write the same eleven fields in the same order, so any change must be made in both. isSubApp and
 * isValid answer from these fields; a caller whose package is the HwId package passes isValid
 * without the usual non-empty checks.
 */
package com.huawei.hms.core.common.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.hms.core.aidl.RequestHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ClientIdentity implements Parcelable {
    /**
     * Fields are read in exactly the order writeToParcel writes them. The first six go through the
     * private constructor, and the rest are restored with setters.
     */
    public static final Creator<ClientIdentity> CREATOR = new Creator<ClientIdentity>() {
        @Override
        public final ClientIdentity createFromParcel(Parcel in) {
            String appId = in.readString();
            String hostAppId = in.readString();
            String pkgName = in.readString();
            String sessionId = in.readString();
            long sdkVersion = in.readLong();

            final List<String> stringList = new ArrayList<>();
            // The list is read into a new modifiable ArrayList, so a copy from a parcel can be
            // changed even when the sender's list could not.
            in.readList(stringList, stringList.getClass().getClassLoader());
            ClientIdentity clientIdentity = new ClientIdentity(appId, hostAppId, pkgName, sessionId, sdkVersion, stringList);
            clientIdentity.setCallingUid(in.readInt());
            clientIdentity.setTransactionId(in.readString());
            clientIdentity.setApiLevel(in.readInt());
            clientIdentity.setUri(in.readString());
            clientIdentity.setKitSdkVersion(in.readInt());
            return clientIdentity;
        }

        @Override
        public final  ClientIdentity[] newArray(int i) {
            return new ClientIdentity[i];
        }
    };

    /**
     * appID can be changed while hostAppID is final, so calling setAppID after construction can
     * change what isSubApp returns.
     */
    private String appID;

    private final String packageName;

    private final String hostAppID;

    private String sessionId;

    private final long sdkVersion;

    private final List<String> apiNameList;

    private int apiLevel;

    private int callingUid;

    private String transactionId;

    private String uri;

    private int kitSdkVersion;

    public ClientIdentity(RequestHeader requestHeader) {
        // The host app id defaults to the caller's own app id, so isSubApp is false for identities
        // built this way.
        this(requestHeader, requestHeader.getAppID());
    }

    public ClientIdentity(RequestHeader requestHeader, String hostAppId) {
        this.appID = requestHeader.getAppID();
        this.hostAppID = hostAppId;
        this.packageName = requestHeader.getPackageName();
        this.sessionId = requestHeader.getSessionId();
        this.sdkVersion = requestHeader.getSdkVersion();
        // The header's names are copied into a list owned by this object; a null list from the
        // header gives an empty list.
        this.apiNameList = new ArrayList<>();
        if (requestHeader.getApiNameList() != null) {
            this.apiNameList.addAll(requestHeader.getApiNameList());
        }
        this.apiLevel = requestHeader.getApiLevel();
        this.uri = requestHeader.getOriginApiName();
        this.kitSdkVersion = requestHeader.getKitSdkVersion();
        // The calling uid and transaction id start at 0 and "" and have to be filled in afterwards
        // with their setters.
        this.callingUid = 0;
        this.transactionId = "";
    }

    public ClientIdentity(String appId, String packageName) {
        // For example, ("a1", "com.x") gives appID and hostAppID both "a1", an empty session, SDK
        // version 0 and an empty list that cannot be modified.
        this(appId, appId, packageName, "", 0, Collections.<String>emptyList());
    }

    private ClientIdentity(String appId, String hostAppId, String packageName, String sessionId, long sdkVersion,
                          List<String> apiNameList) {
        this.appID = appId;
        this.hostAppID = hostAppId;
        this.packageName = packageName;
        this.sessionId = sessionId;
        this.sdkVersion = sdkVersion;
        // The list is kept as given, not copied; from the two-argument constructor it is
        // Collections.emptyList(), so adding to getApiNameList() throws
        // UnsupportedOperationException. apiLevel stays 0 and uri stays null unless set.
        this.apiNameList = apiNameList;
        this.kitSdkVersion = 0;
        this.callingUid = 0;
        this.transactionId = "";

    }

    @Override
    public final String toString() {
        // sessionId and the API name list are left out of this text.
        return "{" + "appId: " + appID + ", hostAppID: " + hostAppID + ", packageName: " + packageName + ", sdkVersion: "
                + sdkVersion + ", uid: " + callingUid + ", transactionId: " + transactionId + ", apiLevel: " + apiLevel
                + ", uri: " + uri + ", kitSdkVersion: " + kitSdkVersion + '}';
    }

    public final String getAppID() {
        return appID;
    }

    public final void setAppID(String appID) {
        this.appID = appID;
    }

    public final String getHostAppId() {
        return hostAppID;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final long getSdkVersion() {
        return sdkVersion;
    }

    public final List<String> getApiNameList() {
        // Returns the internal list itself, so callers share it rather than getting a copy.
        return apiNameList;
    }

    public final int getApiLevel() {
        return apiLevel;
    }

    public final void setApiLevel(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final boolean isCore() {
        // An exact package-name match, not a prefix match.
        return "com.huawei.hwid".equals(packageName);
    }

    public final boolean isSubApp() {
        // Needs a non-null hostAppID, otherwise this throws NullPointerException. appID "a1" with
        // host "a1" gives false; appID "a2" with host "a1" gives true.
        return !this.hostAppID.equals(this.appID);
    }

    public final int getCallingUid() {
        return callingUid;
    }

    public final void setCallingUid(int callingUid) {
        this.callingUid = callingUid;
    }

    public final String getTransactionId() {
        return transactionId;
    }

    public final void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public final String getUri() {
        return uri;
    }

    public final void setUri(String uri) {
        this.uri = uri;
    }

    public final boolean isValid() {
        if (isCore()) {
            // Ignore the packageName validation for HwId
            return true;
        }

        // For example, appID "a1" with an empty packageName is invalid unless the package is the
        // HwId one, which returns earlier.
        return !TextUtils.isEmpty(appID) && !TextUtils.isEmpty(packageName);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The write order here must stay in step with createFromParcel.
        parcel.writeString(appID);
        parcel.writeString(hostAppID);
        parcel.writeString(packageName);
        parcel.writeString(sessionId);
        parcel.writeLong(sdkVersion);
        parcel.writeList(apiNameList);
        parcel.writeInt(callingUid);
        parcel.writeString(transactionId);
        parcel.writeInt(apiLevel);
        parcel.writeString(uri);
        parcel.writeInt(kitSdkVersion);
    }

    public final void setKitSdkVersion(int kitSdkVersion) {
        this.kitSdkVersion = kitSdkVersion;
    }

    public final int getKitSdkVersion() {
        return kitSdkVersion;
    }

}
