/*
 * Request wrapping the AppAuthInfo to update; isValid needs that object non-null with a non-empty
 * app ID, so a default-constructed request stays invalid until setAuthInfo is called.
 */
package com.huawei.hms.support.api.entity.auth;

import android.text.TextUtils;

/**
 * 入参对象
 */
public class UpdateAuthRequ
{
    // 待更新用户的AuthInfo
    private AppAuthInfo authInfo;

    public UpdateAuthRequ()
    {
    }

    public UpdateAuthRequ(AppAuthInfo authInfo)
    {
        this.authInfo = authInfo;
    }

    public boolean isValid()
    {
        return this.authInfo != null && !TextUtils.isEmpty(this.authInfo.getAppID());
    }

    public AppAuthInfo getAuthInfo()
    {
        return authInfo;
    }

    public void setAuthInfo(AppAuthInfo authInfo)
    {
        this.authInfo = authInfo;
    }
}
