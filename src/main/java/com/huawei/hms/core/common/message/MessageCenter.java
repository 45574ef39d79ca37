/*
 * Registry of the request classes by URI; MessageFinder is its look-up for binder calls.
 */
package com.huawei.hms.core.common.message;

import com.huawei.hms.support.api.transport.IMessageEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MessageCenter {
    private static final MessageCenter INSTANCE = new MessageCenter();

    private final Map<String, CallObject> callObjects = new ConcurrentHashMap<>();

    private MessageCenter() {
    }

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    public void register(String uri, Class<? extends AIDLRequest<?>> requestClass) {
        register(uri, requestClass, true);
    }

    /** A request that is not exported is reached only in-app, never through the binder. */
    public void register(String uri, Class<? extends AIDLRequest<?>> requestClass, boolean export) {
        callObjects.put(uri, new CallObject(requestClass, export));
    }

    public void unregister(String uri) {
        callObjects.remove(uri);
    }

    public AIDLRequest<IMessageEntity> makeRequest(String uri) {
        CallObject callObject = find(uri);
        return callObject == null ? null : callObject.makeRequest(null);
    }

    CallObject find(String uri) {
        return uri == null ? null : callObjects.get(uri);
    }
}
