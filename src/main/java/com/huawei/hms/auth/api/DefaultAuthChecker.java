/*
 * Implements AuthChecker by delegating to ScopeManager.checkPermission with the client's app ID,
 * transaction ID and package name, and returns that result code unchanged.
 */
package com.huawei.hms.auth.api;

import com.huawei.hms.auth.scope.action.ScopeManager;
import com.huawei.hms.core.common.message.ClientIdentity;
import com.huawei.hms.core.permission.AuthChecker;

public class DefaultAuthChecker implements AuthChecker {
    @Override
    public int doAuth(ClientIdentity clientIdentity, String permission, String uri) {
        return ScopeManager.getInstance()
                .checkPermission(clientIdentity.getAppID(), permission, clientIdentity.getTransactionId(), uri,
                        clientIdentity.getPackageName());
    }
}
