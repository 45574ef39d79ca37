/*
 * Handles the boot-completed broadcast by running PrivacyUtil.laucherStatement, starting a service
 * in the com.huawei.hwid package by explicit class name, and initializing HMSLog at INFO level
 * with the HMSCore tag. A null context or intent, or an empty action, is logged and ignored. Any
 * other action is ignored.
 */
package com.huawei.hms.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.privacy.PrivacyUtil;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;
import com.huawei.secure.android.common.intent.SafeIntent;

/**
 * broadcast receiver which listens for the device BOOT_COMPLETED event
 *
 */
public class HMSOnBootBroadcastReceiver extends SafeBroadcastReceiver {
    private static final String TAG = "HMSOnBootBroadcastReceiver";

    @Override
    public void onReceiveMsg(Context context, Intent intent) {
        HMSLog.i(TAG, "Start Broadcast start DummyPersistService.");
        if (context == null || intent == null) {
            HMSLog.e(TAG, "On receiver, context or intent is null");
            return;
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        if (TextUtils.isEmpty(safeIntent.getAction())) {
            HMSLog.e(TAG, "On receiver, intent action is null");
            return;
        }
        if (Intent.ACTION_BOOT_COMPLETED.equals(safeIntent.getAction())) {
            PrivacyUtil.laucherStatement(context);
            Intent serviceIntent = new Intent();
            serviceIntent.setClassName("com.huawei.hwid", "com.huawei.hms.fwksdk.service.DummyPersistService");
            // A RuntimeException from startService is only logged, so the HMSLog.init call below
            // still runs after a failed start.
            try {
                context.startService(serviceIntent);
            } catch (RuntimeException e) {
                HMSLog.e(TAG, "RuntimeException when start service onBoot");
            }
            HMSLog.init(context, Log.INFO, "HMSCore");
            HMSLog.i(TAG, "End Broadcast start DummyPersistService");
        }
    }
}
