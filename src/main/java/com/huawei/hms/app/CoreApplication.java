/*
 * The application: sets the app context, starts logging and the crash hook, and starts the
 * module entries.
 */
package com.huawei.hms.app;

import com.huawei.library.application.VRApplication;
import android.content.Context;
import android.util.Log;

import com.huawei.hms.context.AppContext;
import com.huawei.hms.support.crash.CrashHandler;
import com.huawei.hms.support.log.HMSLog;

public class CoreApplication extends VRApplication {

    /**
     * Both module entries are created along with the application object, before attachBaseContext
     * runs.
     */
    private final com.huawei.hms.core.MainEntry coreEntry = new com.huawei.hms.core.MainEntry();

    private final com.huawei.hms.pm.MainEntry pmEntry = new com.huawei.hms.pm.MainEntry();

    public static Context getCoreBaseContext() {
        return AppContext.getCoreBaseContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The base context is stored right after super, so AppContext and getCoreBaseContext work
        // for the rest of startup.
        AppContext.setBaseContext(base);
        new com.huawei.hms.pm.AttachBaseContext().attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Logging starts first so that the crash hook and both entries can log; the core entry
        // starts before pm.
        HMSLog.init(this, Log.INFO, "HMSCore");
        new CrashHandler(this).hook();
        coreEntry.onCreated(this);
        pmEntry.onCreated(this);
    }

    @Override
    public void onTerminate() {
        // Entries stop in the same order they started, before the superclass; Android does not
        // call onTerminate on production devices.
        coreEntry.onDestroyed(this);
        pmEntry.onDestroyed(this);
        super.onTerminate();
    }
}
