/*
 * Base of the inner auth.* requests: parses its JSON and answers through the binder callback.
 */
package com.huawei.hms.core.common.message;

import android.os.RemoteException;

import com.huawei.hms.core.aidl.IInnerAIDLCallback;
import com.huawei.hms.support.log.HMSLog;

public abstract class InnerServiceEntity {
    public IInnerAIDLCallback callback;

    public abstract void parseEntity(String jsonString);

    protected void call(String result) {
        try {
            callback.innerCallback(result);
        } catch (RemoteException e) {
            HMSLog.e("InnerServiceEntity", "innerCallback failed: " + e.getMessage());
        }
    }
}
