/*
 * Logs each broadcast delivered to this receiver and forwards the context and intent unchanged to
 * LocaleChangedReceiverMethodProvied.onReceive.
 */
package com.huawei.hms.core.receiver;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.dynamicfeature.plugin.language.LocaleChangedReceiverMethodProvied;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;

/**
 * Receiver to handle "locale" changed broadcasts and pass them on to LocaleChangedReceiverMethodProvied.
 */
public class LocaleChangedReceiver extends SafeBroadcastReceiver {

    private static final String TAG = "LocaleChangedReceiver";

    /**
     * Keeps no state and does not filter on the intent's action, so every broadcast routed here is
     * handed on as it arrives.
     */
    @Override
    public void onReceiveMsg(Context context, Intent intent) {
        HMSLog.d(TAG, "LocaleChangedReceiver received locale changed");
        LocaleChangedReceiverMethodProvied.onReceive(context, intent);
    }
}
