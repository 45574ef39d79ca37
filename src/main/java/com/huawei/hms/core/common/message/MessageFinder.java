/*
 * Look-up side of MessageCenter for binder calls; URIs it does not know go on to KitMessageCenter.
 */
package com.huawei.hms.core.common.message;

import com.huawei.hms.core.aidl.RequestHeader;
import com.huawei.hms.core.common.kitfinder.KitMessageCenter;
import com.huawei.hms.support.api.transport.IMessageEntity;

public final class MessageFinder {
    private static final MessageFinder INSTANCE = new MessageFinder();

    private MessageFinder() {
    }

    public static MessageFinder getInstance() {
        return INSTANCE;
    }

    public AIDLRequest<IMessageEntity> findRequest(String uri, RequestHeader header, AIDLResponse response,
        boolean fromRemote) {
        // Registered URIs take precedence; KitMessageCenter is tried only when MessageCenter has
        // nothing for the URI.
        CallObject callObject = MessageCenter.getInstance().find(uri);
        if (callObject == null) {
            // Only a JSON-path header falls through to KitMessageCenter. An unknown URI with a
            // plain RequestHeader yields null.
            if (header instanceof RequestHeaderForJson) {
                return KitMessageCenter.getInstance().makeRequest((RequestHeaderForJson) header, response);
            }
            return null;
        }
        // A binder caller (fromRemote true) cannot reach a request registered as not exported,
        // while an in-app caller can.
        if (fromRemote && !callObject.isExport()) {
            return null;
        }
        return callObject.makeRequest(response);
    }
}
