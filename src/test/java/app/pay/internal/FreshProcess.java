package app.pay.internal;

import android.app.Application;

import com.huawei.wallet.system.context.AppContext;

import internal.ContextHolder;

/**
 * Robolectric boots a new application for every test in one JVM, while the pay holders are
 * process-wide and keep the first one (VRApplication sets them only when empty). Tests point
 * them at the current application, as a fresh process would.
 */
public final class FreshProcess {
    private FreshProcess() {
    }

    public static void use(Application app) {
        AppRuntime.instance.applicationContext = app;
        AppContext.getInstance().initContext(app);
        ContextHolder.Holder.INSTANCE.context = app;
    }
}
