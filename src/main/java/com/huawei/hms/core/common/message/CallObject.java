/*
 * Describes one request handler a URI can map to: the handler class, whether it is exported, and
 * whether it needs authorization (true unless given otherwise). Each call gets a new handler
 * instance made by reflection, which is then given the auth flag and the response it must reply
 * through.
 */
package com.huawei.hms.core.common.message;

import com.huawei.hms.support.api.transport.IMessageEntity;
import com.huawei.hms.support.log.HMSLog;

public final class CallObject {
    private static final String TAG = "CallObject";

    private final Class<? extends AIDLRequest<?>> requestClass;

    private final boolean export;

    private final boolean needAuthFlag;

    public CallObject(Class<? extends AIDLRequest<?>> requestClass, boolean export) {
        this(requestClass, export, true);
    }

    /**
     * The class is checked for null at construction, so makeRequest and toString can call its
     * methods without checks.
     */
    public CallObject(Class<? extends AIDLRequest<?>> requestClass, boolean export, boolean needAuthFlag) {
        if (requestClass == null) {
            throw new NullPointerException("requestClass must not be null.");
        }
        this.requestClass = requestClass;
        this.export = export;
        this.needAuthFlag = needAuthFlag;
    }

    public final boolean isExport() {
        return export;
    }

    /**
     * newInstance needs an accessible no-argument constructor. Any failure is logged and turns
     * into a null result, which callers must check for.
     */
    public final AIDLRequest<IMessageEntity> makeRequest(AIDLResponse response) {
        AIDLRequest result = null;
        try {
            result = requestClass.newInstance();
            result.setNeedAuthFlag(needAuthFlag);
            result.response = response;
        } catch (Exception ex) {
            result = null;
            HMSLog.d(TAG, "Exception when creating Request-Handler instance.", ex);
            HMSLog.e(
                    TAG,
                    "Exception when creating Request-Handler instance, ClassName: "
                            + requestClass.getName());
        }
        return result;
    }

    @Override
    public final String toString() {
        return "{export: " + export + ", requestClass: " + requestClass.getName() + ", authFlag: " + needAuthFlag + "}";
    }
}
