/*
 * A JSON-path reply before it is packed: JSON body, status, and an optional PendingIntent/Intent.
 */
package com.huawei.hms.bridge;

import android.app.PendingIntent;
import android.content.Intent;

import com.huawei.hms.support.api.transport.IMessageEntity;

public class ResponseEntity implements IMessageEntity {
    private final String body;

    private final StatusInfo status;

    private PendingIntent pendingIntent;

    private Intent intent;

    public ResponseEntity(String body, StatusInfo status) {
        this.body = body;
        this.status = status;
    }

    public ResponseEntity(int statusCode, int errorCode) {
        // Status-only reply: new ResponseEntity(1, 2) gives the body "{}" and a StatusInfo of (1,
        // 2, "", null).
        this("{}", new StatusInfo(statusCode, errorCode, ""));
    }

    public String getBody() {
        return body;
    }

    public StatusInfo getStatus() {
        return status;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public Intent getIntent() {
        return intent;
    }
}
