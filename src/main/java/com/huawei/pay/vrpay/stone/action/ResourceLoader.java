/*
 * ACTION_RESOURCE_LOADER: a string resource's text by its name ("" when there is none).
 */
package com.huawei.pay.vrpay.stone.action;

import android.content.Context;

import internal.BridgeCommand;
import internal.ContextHolder;

/**
 * One shared instance that answers the bridge's resource command synchronously.
 */
public final class ResourceLoader extends BridgeCommand {
    private static final ResourceLoader INSTANCE = new ResourceLoader();

    public static ResourceLoader getInstance() {
        return INSTANCE;
    }

    @Override
    public String executeCommandSync(String key, String name) {
        // ContextHolder must already hold a context, or the resource lookup below fails.
        Context context = ContextHolder.Holder.INSTANCE.context;
        // getIdentifier answers 0 when the app's package has no string resource of that name, and
        // a null name also gives 0; both cases return "".
        int id = name == null ? 0 : context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
