package com.huawei.hms.core.permission;

import com.huawei.hms.core.common.message.ClientIdentity;

/**
 * Checks whether a caller is allowed to invoke a method guarded by PermissionGuard.
 */
public interface AuthChecker {
    /**
     * Performs the permission check.
     *
     * @param clientIdentity identity of the caller
     * @param parameter value of the PermissionGuard annotation
     * @param uri URI of the call
     * @return result code of the check
     */
    int doAuth(ClientIdentity clientIdentity, String parameter, String uri);
}
