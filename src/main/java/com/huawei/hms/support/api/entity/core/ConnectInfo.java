/*
 * Body of core.connect / core.foreconnect: the sub-app id when a sub-app connects.
 */
package com.huawei.hms.support.api.entity.core;

import android.text.TextUtils;

import com.huawei.hms.core.aidl.annotation.Packed;
import com.huawei.hms.support.api.transport.IMessageEntity;

public class ConnectInfo implements IMessageEntity {
    @Packed
    private String subAppID;

    public ConnectInfo() {
    }

    public boolean isSubApp() {
        return !TextUtils.isEmpty(subAppID);
    }

    public String getSubAppID() {
        return subAppID;
    }
}
