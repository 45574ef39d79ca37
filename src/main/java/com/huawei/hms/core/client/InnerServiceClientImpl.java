/*
 * Binds to a remote AIDL service in a fixed package, forwards string requests to it and reports
 * bind failures through an OnBindFailedListener. innerConnect stores the callbacks, arms a
 * 3-second timeout message on a main-looper handler, then binds. Whichever comes first decides the
 * outcome. If onServiceConnected arrives first, it cancels the timeout, wraps the binder and sets
 * BINDED. If the timeout fires first, the status becomes BIND_TIMEOUT, the binding is released, the
 * listener gets result 10, and any later connection is ignored until innerConnect is called again.
 * invoke works only after mInnerService has been set by a connection.
 */
package com.huawei.hms.core.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.hms.core.aidl.IInnerAIDLInvoke;
import com.huawei.hms.core.api.InnerConnectResult;
import com.huawei.hms.core.common.message.InnerAIDLCallback;
import com.huawei.hms.core.common.message.InnerAuthService;
import com.huawei.hms.core.common.message.InnerServiceCallback;
import com.huawei.hms.core.common.message.InnerServiceClient;
import com.huawei.hms.core.common.message.ParseJson;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.InnerUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class InnerServiceClientImpl extends InnerServiceClient implements InnerAuthService, ServiceConnection {

    private static final int BINDED = 3;

    /**
     * Message code for the delayed timeout; it shares the value 2 with BIND_TIMEOUT, but one is
     * compared with msg.what and the other with mConnStatus.
     */
    private static final int BINDSERVICE_TIMEOUT_MSG = 2;

    /**
     * 保护bindTimeoutHandler的锁
     */
    private static final Object BINDTIMEOUT_LOCK = new Object();

    /**
     * Status written when the timeout fires; onServiceConnected checks for it and drops a
     * connection that arrives late.
     */
    private static final int BIND_TIMEOUT = 2;

    private static final String TAG = "InnerServiceClientImpl";

    private static final int UNBINDED = 1;

    /**
     * Created lazily on the first innerConnect and reused after that; guarded by the static
     * BINDTIMEOUT_LOCK, which is shared by every instance.
     */
    private Handler bindTimeoutHandler = null;

    private ConnectionCallbacks mConnectionCallbacks;

    private final Context mContext;

    /**
     * Volatile because onServiceConnected writes it on the main thread while invoke may read it
     * from any thread.
     */
    private volatile IInnerAIDLInvoke mInnerService;

    private OnBindFailedListener mBindFailedListener;

    private AtomicInteger mConnStatus = new AtomicInteger(UNBINDED);

    public InnerServiceClientImpl(Context context) {
        mContext = context;
    }

    @Override
    public void innerConnect(ConnectionCallbacks callbacks) {
        // Must be set before binding, because onServiceConnected calls onConnected on it without a
        // null check.
        mConnectionCallbacks = callbacks;
        int currentStatus = mConnStatus.get();
        mConnStatus.compareAndSet(BIND_TIMEOUT, UNBINDED);
        // The timeout is armed before bindService, so a connection that arrives quickly still
        // finds a message to cancel.
        postBindServiceDelayHandle();

        HMSLog.i(TAG, "Enter inner connect, bind status: " + currentStatus);
        // A false return or a caught exception removes the timeout message posted above and
        // reports result 5.
        if (!bindService()) {
            cancelConnDelayHandle();
            setConnectionStatus(UNBINDED);
            HMSLog.e(TAG, "In connect, bind inner service fail");
            if (mBindFailedListener != null) {
                mBindFailedListener.onBindFailed(new InnerConnectResult(InnerConnectResult.INTERNAL_ERROR));
            }
        }
    }

    /**
     * Removes any pending timeout before posting a new one, so repeated innerConnect calls restart
     * the 3-second window instead of stacking timeouts.
     */
    private void postBindServiceDelayHandle() {
        synchronized (BINDTIMEOUT_LOCK) {
            if (bindTimeoutHandler != null) {
                bindTimeoutHandler.removeMessages(BINDSERVICE_TIMEOUT_MSG);
            } else {
                // 设置延迟处理的handler，避免卡在innerconnect方法里面, 处理完毕后要及时清除掉
                bindTimeoutHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        // Returning false for other messages lets Handler fall through to its own
                        // handleMessage.
                        if (msg != null && msg.what == BINDSERVICE_TIMEOUT_MSG) {
                            HMSLog.e(TAG, "In connect, bind core service time out");
                            // The status is set before the listener is notified, so a later
                            // onServiceConnected sees BIND_TIMEOUT and returns early.
                            setConnectionStatus(BIND_TIMEOUT);
                            unBindServiceCatchException();
                            if (mBindFailedListener != null) {
                                mBindFailedListener.onBindFailed(new InnerConnectResult(InnerConnectResult.TIMEOUT));
                            }
                            return true;
                        } else {
                            return false;
                        }

                    }
                });
            }

            // Fails only if the main looper is exiting; the result is just logged.
            boolean result = bindTimeoutHandler.sendEmptyMessageDelayed(BINDSERVICE_TIMEOUT_MSG, 3000);
            HMSLog.d(TAG, "sendEmptyMessageDelayed 3 seconds for onBindService. the result is : " + result);
        }
    }

    @Override
    public void innerDisConnect() {
        HMSLog.i(TAG, "Enter unBind inner service");
        cancelConnDelayHandle();
        setConnectionStatus(UNBINDED);
        unBindService();
    }

    @Override
    public void invoke(String request, InnerServiceCallback callback) {
        // When not connected, the callback is answered synchronously with an error JSON from
        // ParseJson; a RemoteException answers it the same way.
        try {
            if (mInnerService == null) {
                HMSLog.e(TAG, "mInnerService should not null, maybe attack ");
                callback.onResult(ParseJson.buildRespJsonStr("907135001", "mInnerService is null", null));
                return;
            }
            mInnerService.innerInvoke(request, new InnerAIDLCallback(callback));
        } catch (RemoteException e) {
            HMSLog.e(TAG, "in InnerService, remote invoke error. ");
            callback.onResult(ParseJson.buildRespJsonStr("907135001", "remote invoke error", null));
        }
    }

    @Override
    public void setBindFailedListener(OnBindFailedListener listener) {
        mBindFailedListener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        HMSLog.i(TAG, "Enter onServiceConnected.");

        // bindService超时时，不再处理
        if (mConnStatus.get() == BIND_TIMEOUT) {
            HMSLog.i(TAG, "Enter onServiceConnected, but timeout.");
            return;
        }

        // The timeout is cancelled first, so the handler cannot switch the status to BIND_TIMEOUT
        // after this connection has been accepted.
        cancelConnDelayHandle();
        // The generated Stub.asInterface returns null for a null binder, which leads into the
        // failure branch below.
        mInnerService = IInnerAIDLInvoke.Stub.asInterface(iBinder);
        if (mInnerService != null) {
            setConnectionStatus(BINDED);
            HMSLog.i(TAG, "Inner Service binded, bind status: " + mConnStatus.get());
        } else {
            HMSLog.e(TAG, "In onServiceConnected, mInnerService must not be null.");
            unBindServiceCatchException();
            setConnectionStatus(UNBINDED);

            if (mBindFailedListener != null) {
                mBindFailedListener.onBindFailed(new InnerConnectResult(InnerConnectResult.INTERNAL_ERROR));
            }
            return;
        }

        mConnectionCallbacks.onConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    private void cancelConnDelayHandle() {
        synchronized (BINDTIMEOUT_LOCK) {
            if (bindTimeoutHandler != null) {
                bindTimeoutHandler.removeMessages(BINDSERVICE_TIMEOUT_MSG);
            }
        }
    }

    private boolean bindService() {
        // The explicit package limits resolution of the action to that single app;
        // BIND_AUTO_CREATE starts the service if it is not already running.
        Intent intent = new Intent("com.huawei.hms.core.innerservice");
        intent.setPackage("com.huawei.hwid");
        try {
            return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            HMSLog.e(TAG, "bindService catch Exception " + e.getMessage());
            return false;
        }
    }

    private void unBindServiceCatchException() {
        HMSLog.i(TAG, "ounBindServiceCatchException");
        InnerUtil.unBindServiceCatchException(mContext, this);
    }

    private void setConnectionStatus(int connStatus) {
        mConnStatus.set(connStatus);
    }

    /**
     * unbindService throws IllegalArgumentException when nothing is bound, so calling
     * innerDisConnect twice only logs.
     */
    private void unBindService() {
        try {
            mContext.unbindService(this);
        } catch (Exception e) {
            HMSLog.e(TAG, "unbindService catch Exception " + e.getMessage());
        }
    }

    public IInnerAIDLInvoke getmInnerService() {
        return mInnerService;
    }

    private String buildRespJson() {
        JSONObject respJson = new JSONObject();
        return respJson.toString();
    }
}
