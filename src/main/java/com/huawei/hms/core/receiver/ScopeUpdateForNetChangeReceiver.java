/*
 * Reloads app permissions when a connectivity broadcast brings a network that
 * NetWorkUtil.isNeedToUpdate judges different from the last one seen. The constructor reads a
 * starting network on a pool thread; onReceiveMsg then compares each new reading with lastNetwork,
 * stores the latest one, and uses atomiclock so that only one reload start runs at a time.
 */
package com.huawei.hms.core.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.hms.app.CoreApplication;
import com.huawei.hms.auth.ping.NetWorkUtil;
import com.huawei.hms.auth.scope.util.ScopeUtil;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.ExecutorsUtil;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * ScopeUpdateForNetChangeReceiver
 */
public class ScopeUpdateForNetChangeReceiver extends SafeBroadcastReceiver {
    private static final String TAG = "ScopeUpdateForNetChangeReceiver";

    /**
     * Set while a reload is being started; getAndSet(true) lets only one caller through until it
     * is cleared again.
     */
    private AtomicBoolean atomiclock = new AtomicBoolean(false);

    /**
     * Last network seen, shared by the constructor's pool thread and onReceiveMsg; null means no
     * network is known.
     */
    private final AtomicReference<NetworkInfo> lastNetwork = new AtomicReference<>();

    /**
     * Reads the current network in the background so later changes can be compared with it; the
     * reading is kept only while no broadcast has set a network yet.
     */
    public ScopeUpdateForNetChangeReceiver() {
        ExecutorsUtil.getDefaultThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = NetWorkUtil.getNetworkInfo(CoreApplication.getCoreBaseContext());
                lastNetwork.compareAndSet(null, network);
                HMSLog.d(TAG, "lastNetwork = " + (network == null ? "null" : network.toString()));
            }
        });
    }

    @Override
    public void onReceiveMsg(Context context, Intent intent) {
        HMSLog.i(TAG, "enter ScopeUpdateForNetChangeReceiver.onReceive.");
        SafeIntent safeIntent = new SafeIntent(intent);
        String action = safeIntent.getAction();
        HMSLog.d(TAG, "action = " + action);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkInfo now = NetWorkUtil.getNetworkInfo(CoreApplication.getCoreBaseContext());
            if (now == null) {
                HMSLog.d(TAG, "Get NetworkInfo failed");
                // Clearing it means the next non-null network is compared against null.
                lastNetwork.set(null);
                return;
            }
            HMSLog.d(TAG, "now networkInfo = " + now.toString());
            if (NetWorkUtil.isNeedToUpdate(lastNetwork.get(), now)) {
                // A broadcast that arrives while the flag is set returns without a reload and
                // leaves lastNetwork unchanged, so a later broadcast compares against the older
                // network again.
                if (atomiclock.getAndSet(true)) {
                    HMSLog.i(TAG, "task running.");
                    return;
                }
                HMSLog.i(TAG, "loadAppPermission for ScopeUpdateForNetChangeReceiver.");
                ScopeUtil.asynloadAppPermission(context);
                // Stored right after the reload call returns, then the flag is cleared for the
                // next change.
                lastNetwork.set(now);
                atomiclock.set(false);
            }
            return;
        }
        // Connectivity broadcasts return above, so this exit log is written only for other
        // actions.
        HMSLog.d(TAG, "exit ScopeUpdateForNetChangeReceiver.onReceive.");
    }
}
