/*
 * Body of a JSON-path reply from HMSCoreService: JSON header and body, optional PendingIntent/Intent.
 */
package com.huawei.hms.bridge;

import android.app.PendingIntent;
import android.content.Intent;

import com.huawei.hms.core.aidl.annotation.Packed;
import com.huawei.hms.support.api.transport.IMessageEntity;

public class CoreBaseResponse implements IMessageEntity {
    @Packed
    private String jsonHeader;

    @Packed
    private String jsonBody;

    @Packed
    private PendingIntent pendingIntent;

    @Packed
    private Intent intent;

    /**
     * A no-argument constructor lets reflective code, such as MessageCodec's nested decoding,
     * create the object before it fills the fields.
     */
    public CoreBaseResponse() {
    }

    public CoreBaseResponse(String jsonHeader, String jsonBody, PendingIntent pendingIntent, Intent intent) {
        this.jsonHeader = jsonHeader;
        this.jsonBody = jsonBody;
        this.pendingIntent = pendingIntent;
        this.intent = intent;
    }

    public String getJsonHeader() {
        return jsonHeader;
    }

    public String getJsonBody() {
        return jsonBody;
    }
}
