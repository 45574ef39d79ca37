/*
 * A binder callback stub that forwards results from the remote side to one of two local listeners,
 * picked by which constructor was used.
 */
package com.huawei.hms.core.common.message;

import android.content.Intent;
import android.os.RemoteException;

import com.huawei.hms.core.aidl.IInnerAIDLCallback;
import com.huawei.hms.security.SecurityIntentCallback;

public class InnerAIDLCallback extends IInnerAIDLCallback.Stub {
    private static final String TAG = "InnerAIDLCallback";

    /**
     * Only one of these two is set; a call that arrives for the other listener dereferences a null
     * field.
     */
    private SecurityIntentCallback intentCallback;
    private InnerServiceCallback innerCallback;

    public InnerAIDLCallback(SecurityIntentCallback callback) {
        this.intentCallback = callback;
    }

    public InnerAIDLCallback(InnerServiceCallback callback) {
        this.innerCallback = callback;
    }

    @Override
    public void intentCallback(int rtnCode, Intent intent) throws RemoteException {
        // The return code and intent are passed on unchanged.
        intentCallback.onResult(rtnCode, intent);
    }

    @Override
    public void innerCallback(String response) throws RemoteException {
        innerCallback.onResult(response);
    }

}
