/*
 * Generic service base whose binder type comes from the subclass's type argument: onCreate
 * reflects on the generic superclass, instantiates that class through its no-argument constructor,
 * and onBind returns that instance.
 */
package com.huawei.hms.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.hms.core.common.message.MultiServiceAIDLInvoke;
import com.huawei.hms.support.gentyref.GenericTypeReflector;
import com.huawei.hms.support.log.HMSLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base service whose binder is an instance of the type argument TStub.
 */
public class HmsBaseService<TStub extends MultiServiceAIDLInvoke> extends Service {
    private static final String TAG = "HmsBaseService";

    private IBinder coreBinder;

    private void init() {
        // Works only when the runtime class directly extends HmsBaseService with a concrete type
        // argument, as in class S extends HmsBaseService<MyStub>; otherwise the cast to
        // ParameterizedType fails.
        Type type = getClass().getGenericSuperclass();
        if (type == null) {
            HMSLog.i(TAG,"getGenericSuperclass failed");
        } else {
            Class<?> classType = GenericTypeReflector.getType(((ParameterizedType) type).getActualTypeArguments()[0]);
            try {
                // If instantiation fails, coreBinder stays null and onBind returns null.
                coreBinder = (IBinder) classType.newInstance();
            } catch (IllegalAccessException e) {
                HMSLog.e(TAG, "IllegalAccessException");
            } catch (InstantiationException e) {
                HMSLog.e(TAG, "InstantiationException");
            }
        }
    }

    @Override
    public void onCreate() {
        HMSLog.i(TAG, "Enter onCreate.");
        init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HMSLog.i(TAG, "Enter onStartCommand.");
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        HMSLog.i(TAG, "Enter onBind.");
        return coreBinder;
    }
}
