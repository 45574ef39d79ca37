package com.huawei.hms.support.api;

import android.content.Context;

/**
 * Context attached to module
 */
public interface ModuleAttachContext
{
    void attachBaseContext(Context base);
}
