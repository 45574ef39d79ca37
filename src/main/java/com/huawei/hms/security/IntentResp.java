/*
 * Carries a single Intent as a packed message entity, so an Intent built elsewhere can be returned
 * over the transport layer.
 */
package com.huawei.hms.security;

import android.content.Intent;

import com.huawei.hms.core.aidl.annotation.Packed;
import com.huawei.hms.support.api.transport.IMessageEntity;

public class IntentResp implements IMessageEntity {

    @Packed
    private Intent intent;

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
