/*
 * Android service whose only work is to hand out one AIDLInvoke binder, created with the service
 * instance, to every client that binds; create and start calls just log.
 */
package com.huawei.hms.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.hms.core.common.message.AIDLInvoke;
import com.huawei.hms.support.log.HMSLog;

/**
 * Core service that exposes the AIDLInvoke binder.
 */
public class HMSCoreService extends Service {
    private static final String TAG = "HMSCoreService";

    private IBinder coreBinder = new AIDLInvoke();

    @Override
    public void onCreate() {
        HMSLog.i(TAG, "Enter onCreate.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HMSLog.i(TAG, "Enter onStartCommand.");
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        HMSLog.i(TAG, "Enter onBind.");
        return coreBinder;
    }
}
