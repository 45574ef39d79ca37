/*
 * Android service that returns one InnerAIDLInvoke binder, made with the service instance, to
 * every bind request, logging through android.util.Log rather than HMSLog.
 */
package com.huawei.hms.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.huawei.hms.core.common.message.InnerAIDLInvoke;

/**
 * Inner service that exposes the InnerAIDLInvoke binder.
 */
public class HMSInnerService extends Service {

    private static final String TAG = "HMSInnerService";

    private IBinder innerBinder = new InnerAIDLInvoke();

    @Override
    public void onCreate() {
        Log.i(TAG, "Enter onCreate.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Enter onStartCommand.");
        // START_NOT_STICKY means the system does not restart the service after killing it unless
        // start requests are pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Enter onBind.");
        return innerBinder;
    }
}
