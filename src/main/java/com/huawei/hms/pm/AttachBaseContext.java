/*
 * Registers InstallHandler with the message center under "pm.install.package" when the module
 * context is attached, so install requests are routed to it.
 */
package com.huawei.hms.pm;

import android.content.Context;

import com.huawei.hms.core.common.message.MessageCenter;
import com.huawei.hms.pm.api.InstallHandler;
import com.huawei.hms.support.api.ModuleAttachContext;

public class AttachBaseContext implements ModuleAttachContext {
    @Override
    public void attachBaseContext(Context context) {
        MessageCenter.getInstance().register("pm.install.package", InstallHandler.class, false);
    }
}
