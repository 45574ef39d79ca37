/*
 * Request to check whether an app ID holds a given permission; isValid needs both strings
 * non-empty, and a separate flag travels alongside them.
 */
package com.huawei.hms.support.api.entity.auth;

import android.text.TextUtils;

public class CheckPermissionRequ {
	private String appID; // 待查询的APPID

	private String permission; // 所需要校验的权限

	/**
	 * Starts at 1 in both constructors; only setCheckExpiredTimeFlag changes it, and isValid
	 * ignores it.
	 */
	private int checkExpiredTimeFlag = 1; // 是否需要校验token过期时间

	public CheckPermissionRequ() {
	}

	public CheckPermissionRequ(String appID, String permission) {
		this.appID = appID;
		this.permission = permission;
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(this.appID) && !TextUtils.isEmpty(this.permission);
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public int getCheckExpiredTimeFlag() {
		return checkExpiredTimeFlag;
	}

	public void setCheckExpiredTimeFlag(int checkExpiredTimeFlag) {
		this.checkExpiredTimeFlag = checkExpiredTimeFlag;
	}
}
