/*
 * Request holding one app ID; isValid is false while the ID is null or empty, as after the no-arg
 * constructor.
 */
package com.huawei.hms.support.api.entity.auth;

import android.text.TextUtils;

public class AuthRequ {
	private String appID;

	public AuthRequ() {
	}

	public AuthRequ(String appID) {
		this.appID = appID;
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(this.appID);
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}
}
