/*
 * The application: sets the app context, starts logging and the crash hook, and starts the
 * module entries.
 */
package com.huawei.hms.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.huawei.hms.context.AppContext;
import com.huawei.hms.support.crash.CrashHandler;
import com.huawei.hms.support.log.HMSLog;

public class CoreApplication extends Application {

    public static Context getCoreBaseContext() {
        return AppContext.getCoreBaseContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppContext.setBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HMSLog.init(this, Log.INFO, "HMSCore");
        new CrashHandler(this).hook();
    }
}
