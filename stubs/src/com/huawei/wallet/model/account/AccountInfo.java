/*
 * Stand-in for the wallet SDK's account bean: the signed-in user's id and service country.
 */
package com.huawei.wallet.model.account;

import android.graphics.Bitmap;

public class AccountInfo {
    private String userId;
    private String serviceCountryCode;
    private Bitmap headBitmap;

    public AccountInfo() {
    }

    public AccountInfo(String userId, String serviceCountryCode) {
        this.userId = userId;
        this.serviceCountryCode = serviceCountryCode;
    }

    /** Sets what the account setting holds. */
    public void set(String userId, String serviceCountryCode) {
        this.userId = userId;
        this.serviceCountryCode = serviceCountryCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getServiceCountryCode() {
        return serviceCountryCode;
    }

    public void setHeadBitmap(Bitmap bitmap) {
        headBitmap = bitmap;
    }

    /** Forgets everything this object holds. */
    public void clean() {
        userId = null;
        serviceCountryCode = null;
        headBitmap = null;
    }
}
