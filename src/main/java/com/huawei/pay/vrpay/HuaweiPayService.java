/*
 * A bound service that hands every binding client the same HuaweiPayServiceImpl binder, which is
 * built with this service as its context.
 */
package com.huawei.pay.vrpay;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HuaweiPayService extends Service {

    private final IHuaweiPayService.Stub binder = new HuaweiPayServiceImpl(this);

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }
}
