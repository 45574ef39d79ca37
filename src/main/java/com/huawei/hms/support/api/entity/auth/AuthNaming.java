/*
 * String constants naming auth operations, each written as "auth." followed by the operation; the
 * interface holds only these names and declares no methods.
 */
package com.huawei.hms.support.api.entity.auth;

public interface AuthNaming {
	static final String checkFingerprint = "auth.checkFingerprint";
	static final String checkPermission = "auth.checkPermission";
	static final String clearAuthInfo = "auth.clearAuthInfo";
	static final String getAuthInfo = "auth.getAuthInfo";
	static final String getScopeFromGW = "auth.getScopeFromGW";
	static final String updateAuthorization = "auth.updateAuthorization";
}
