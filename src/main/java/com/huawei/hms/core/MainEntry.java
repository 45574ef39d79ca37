/*
 * Acts as the module lifecycle hook. onCreated maps four core.* message names to request classes
 * in MessageCenter and six AuthNaming names in InnerMessageCenter, starts asynchronous loading of
 * app permissions, and registers a package-change receiver and a connectivity receiver on the
 * given Context. onDestroyed removes the four MessageCenter mappings and unregisters each receiver
 * that was created. The two receiver fields are the state shared between the callbacks, so
 * onDestroyed can only unregister receivers that onCreated has stored.
 */
package com.huawei.hms.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.huawei.hms.auth.scope.util.ScopeUtil;
import com.huawei.hms.auth.api.CheckFingerprintRequest;
import com.huawei.hms.auth.api.CheckPermissionRequest;
import com.huawei.hms.auth.api.ClearAuthRequest;
import com.huawei.hms.auth.api.GetScopeFromOpenGWRequest;
import com.huawei.hms.auth.api.QueryAuthRequest;
import com.huawei.hms.auth.api.UpdateAuthRequest;
import com.huawei.hms.core.api.CheckConnectRequest;
import com.huawei.hms.core.api.ConnectRequest;
import com.huawei.hms.core.api.DisconnectRequest;
import com.huawei.hms.core.api.ForegroundConnectRequest;
import com.huawei.hms.core.common.message.InnerMessageCenter;
import com.huawei.hms.core.common.message.MessageCenter;
import com.huawei.hms.core.receiver.PackageChangeReceiver;
import com.huawei.hms.core.receiver.ScopeUpdateForNetChangeReceiver;
import com.huawei.hms.support.api.ModuleLifecycleCallback;
import com.huawei.hms.support.api.entity.auth.AuthNaming;

/**
 * core module entry: registers the connection messages and the package and network change receivers.
 *
 */
public class MainEntry implements ModuleLifecycleCallback {
    private static final String TAG = "MainEntry";

    /**
     * Set in registerReceiver and kept so onDestroyed can unregister the same instance. It stays
     * null if onCreated never ran.
     */
    private PackageChangeReceiver packageChangeReceiver = null;

    /**
     * Has the same lifecycle as packageChangeReceiver, but listens for connectivity-change
     * broadcasts.
     */
    private ScopeUpdateForNetChangeReceiver scopeUpdateForNetChangeReceiver = null;

    @Override
    public void onCreated(Context context) {
        // Each message name maps to the request class that serves it. onDestroyed unregisters
        // these four names by the same strings, so renaming one means changing both places.
        MessageCenter messageCenter = MessageCenter.getInstance();
        messageCenter.register("core.connect", ConnectRequest.class);
        messageCenter.register("core.foreconnect", ForegroundConnectRequest.class);
        messageCenter.register("core.disconnect", DisconnectRequest.class);
        messageCenter.register("core.checkconnect", CheckConnectRequest.class);
        // The keys here are AuthNaming constants rather than literal strings.
        InnerMessageCenter innerCenter = InnerMessageCenter.getInstance();
        innerCenter.register(AuthNaming.checkFingerprint, CheckFingerprintRequest.class);
        innerCenter.register(AuthNaming.checkPermission, CheckPermissionRequest.class);
        innerCenter.register(AuthNaming.clearAuthInfo, ClearAuthRequest.class);
        innerCenter.register(AuthNaming.getAuthInfo, QueryAuthRequest.class);
        innerCenter.register(AuthNaming.getScopeFromGW, GetScopeFromOpenGWRequest.class);
        innerCenter.register(AuthNaming.updateAuthorization, UpdateAuthRequest.class);
        // Scope authentication initialization task
        ScopeUtil.asynloadAppPermission(context);
        // Receivers are registered last, after all message mappings exist and the permission load
        // has been started.
        registerReceiver(context);
    }

    private void registerReceiver(Context context) {
        IntentFilter intentPackageFilter = new IntentFilter();
        intentPackageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentPackageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentPackageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI in their data, so without this scheme the filter
        // would match none of the three actions.
        intentPackageFilter.addDataScheme("package");
        packageChangeReceiver = new PackageChangeReceiver();
        context.registerReceiver(packageChangeReceiver, intentPackageFilter);

        IntentFilter intentNetFilter = new IntentFilter();
        intentNetFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        scopeUpdateForNetChangeReceiver = new ScopeUpdateForNetChangeReceiver();
        context.registerReceiver(scopeUpdateForNetChangeReceiver, intentNetFilter);
    }

    @Override
    public void onDestroyed(Context context) {
        MessageCenter messageCenter = MessageCenter.getInstance();
        messageCenter.unregister("core.connect");
        messageCenter.unregister("core.foreconnect");
        messageCenter.unregister("core.disconnect");
        messageCenter.unregister("core.checkconnect");
        // The null checks skip receivers that were never registered, because unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered.
        if (packageChangeReceiver != null) {
            context.unregisterReceiver(packageChangeReceiver);
        }
        if (scopeUpdateForNetChangeReceiver != null) {
            context.unregisterReceiver(scopeUpdateForNetChangeReceiver);
        }
    }
}
