/*
 * Payment response entity that carries a packed return code and a PendingIntent, inherited common
 * status included; setPendingIntent builds the intent for launching an activity.
 */
package com.huawei.hms.support.api.entity.pay;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.core.aidl.annotation.Packed;
import com.huawei.hms.support.api.transport.AbstractMessageEntity;

import java.security.SecureRandom;

public class PayResp extends AbstractMessageEntity {

    @Packed
    public int retCode;

    @Packed
    public PendingIntent pendingIntent;

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    /**
     * Each call uses a random request code, so it seldom matches an earlier PendingIntent for an
     * equal Intent.
     */
    public void setPendingIntent(Context context, Intent intent) {
        this.pendingIntent = PendingIntent.getActivity(context,
                new SecureRandom().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
