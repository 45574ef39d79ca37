// One signed-in account as the account module keeps it.
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Plain holder that is passed through parcels and, via AccountStorage, written to XML;
 * writeToParcel and CREATOR must handle the fields in exactly the same order, because a parcel is
 * read back by position.
 */
public class HwAccount implements Parcelable {
    /**
     * Reads the six strings and then siteId in the order writeToParcel wrote them; a new field
     * must go at the same position in both methods, or every later field is read into the wrong
     * member.
     */
    public static final Parcelable.Creator<HwAccount> CREATOR = new Parcelable.Creator<HwAccount>() {
        public HwAccount createFromParcel(Parcel in) {
            HwAccount account = new HwAccount();
            account.accountName = in.readString();
            account.userId = in.readString();
            account.serviceToken = in.readString();
            account.deviceId = in.readString();
            account.deviceType = in.readString();
            account.appId = in.readString();
            account.siteId = in.readInt();
            return account;
        }

        public HwAccount[] newArray(int size) {
            return new HwAccount[size];
        }
    };

    /**
     * Any of the string fields may be null: writeString and readString carry null through a
     * parcel, and AccountStorage leaves a field null when its attribute is absent.
     */
    private String accountName;
    private String userId;
    private String serviceToken;
    private String deviceId;
    private String deviceType;
    private String appId;
    /**
     * Comes back as 0 from AccountStorage when the stored siteId attribute is missing or empty.
     */
    private int siteId;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * A non-empty service token marks the account as bound; readAccounts with needBind keeps only
     * such accounts.
     */
    public String getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    /**
     * Order: accountName, userId, serviceToken, deviceId, deviceType, appId, then siteId as an
     * int, mirrored by CREATOR.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(accountName);
        out.writeString(userId);
        out.writeString(serviceToken);
        out.writeString(deviceId);
        out.writeString(deviceType);
        out.writeString(appId);
        out.writeInt(siteId);
    }

    /**
     * 0 because the parcel holds only strings and an int, with no file descriptors.
     */
    public int describeContents() {
        return 0;
    }
}
