/*
 * Prepares process-wide state at app start. It stores the application context in the AppRuntime
 * and ContextHolder singletons only where none is set yet, and initialises AppContext along with
 * the first. It then runs the StoneBridge API mapping, initialises LogC, records itself as the
 * static instance and registers the analytics account observer. getContext returns that recorded
 * instance, so it is null until onCreate has run.
 */
package com.huawei.library.application;

import android.app.Application;
import android.content.Context;

import com.huawei.pay.vrpay.stone.StoneBridge;
import com.huawei.wallet.logic.account.AccountManager;
import com.huawei.wallet.system.context.AppContext;
import com.huawei.wallet.utils.log.LogC;

import app.pay.internal.AppRuntime;
import internal.ContextHolder;
import app.pay.internal.HiAnalyticsUtil;

public class VRApplication extends Application {

    private static final String TAG = "VRApplication";

    private static VRApplication instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        AppRuntime appRuntime = AppRuntime.Holder.getInstance();
        // If a runtime context already exists, it is kept and only logged, and AppContext is then
        // not initialised from this path.
        if (appRuntime.applicationContext == null) {
            appRuntime.applicationContext = getApplicationContext();
            AppContext.getInstance().initContext(appRuntime.applicationContext);
        } else {
            LogC.d("initBackGround applicationContext init not null!", false);
        }
        ContextHolder contextHolder = ContextHolder.Holder.INSTANCE;
        if (contextHolder.context == null) {
            contextHolder.context = getApplicationContext();
        }
        StoneBridge.getInstance().mappingApi();
        LogC.init(this);
        instance = this;
        LogC.i(TAG, "onCreate", false);
        AccountManager.getInstance().registerObserver(HiAnalyticsUtil.getAccountObserver());
    }

    public static Context getContext() {
        return instance;
    }
}
