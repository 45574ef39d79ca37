/*
 * Answers a security-intent call of the inner service through its binder callback.
 */
package com.huawei.hms.core.common.message;

import android.content.Intent;
import android.os.RemoteException;

import com.huawei.hms.core.aidl.IInnerAIDLCallback;
import com.huawei.hms.support.log.HMSLog;

public class IntentAIDLResponseImpl {
    private final IInnerAIDLCallback callback;

    public IntentAIDLResponseImpl(IInnerAIDLCallback callback) {
        this.callback = callback;
    }

    public void call(Intent intent) {
        // The one-argument form reports return code 0 together with the intent.
        call(0, intent);
    }

    public void call(int retCode, Intent intent) {
        try {
            // A RemoteException is logged and swallowed, so callers of call() never see it and
            // nothing is retried.
            callback.intentCallback(retCode, intent);
        } catch (RemoteException e) {
            HMSLog.e("IntentAIDLResponseImpl", "intentCallback failed: " + e.getMessage());
        }
    }
}
