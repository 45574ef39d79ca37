/*
 * Body of a JSON-path request to HMSCoreService: JSON header, JSON body and an optional Parcelable.
 */
package com.huawei.hms.bridge;

import android.os.Parcelable;

import com.huawei.hms.core.aidl.annotation.Packed;
import com.huawei.hms.support.api.transport.IMessageEntity;

public class CoreBaseRequest implements IMessageEntity {
    @Packed
    private String jsonHeader;

    @Packed
    private String jsonObject;

    @Packed
    private Parcelable parcelable;

    public String getJsonHeader() {
        return jsonHeader;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public Parcelable getParcelable() {
        return parcelable;
    }
}
