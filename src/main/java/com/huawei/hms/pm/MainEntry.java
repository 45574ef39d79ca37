/*
 * Ties the install handler to the module lifecycle by registering the "pm.install.package" route
 * on creation and removing it on destruction, so requests are no longer routed afterwards.
 */
package com.huawei.hms.pm;

import android.content.Context;

import com.huawei.hms.core.common.message.MessageCenter;
import com.huawei.hms.pm.api.InstallHandler;
import com.huawei.hms.support.api.ModuleLifecycleCallback;

public class MainEntry implements ModuleLifecycleCallback {

    @Override
    public void onCreated(Context context) {
        MessageCenter.getInstance().register("pm.install.package", InstallHandler.class, false);
    }

    @Override
    public void onDestroyed(Context context) {
        MessageCenter.getInstance().unregister("pm.install.package");
    }
}
