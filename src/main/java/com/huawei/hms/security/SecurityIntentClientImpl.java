/*
 * Binds to a remote inner service in a fixed package and forwards security-intent requests to it
 * over AIDL. innerConnect arms a three-second timeout on the main looper, then starts the bind.
 * onServiceConnected cancels the timeout, stores the binder proxy and reports the connection,
 * while the timeout handler marks the state as timed out, unbinds and reports failure. mConnStatus
 * is shared between these paths and holds UNBINDED, BIND_TIMEOUT or BINDED. The request methods
 * need a stored proxy; without one, or on a RemoteException, they report the fixed error code to
 * the callback or return false.
 */
package com.huawei.hms.security;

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
import com.huawei.hms.core.common.message.InnerSecurityIntentService;
import com.huawei.hms.core.common.message.InnerServiceClient;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.InnerUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class SecurityIntentClientImpl extends InnerServiceClient implements InnerSecurityIntentService, ServiceConnection {
    private static final String TAG = "SecurityIntentClientImpl";

    /**
     * Guards lazy creation of mBindServiceTimeoutHandler and the posting or removal of its timeout
     * message from innerConnect, innerDisConnect and onServiceConnected.
     */
    private static final Object LOCK_BINDTIMEOUTHANDLER = new Object();

    /**
     * Has the same value as BIND_TIMEOUT, so cancelling this message removes the timeout posted by
     * postBindServiceDelayHandle.
     */
    private static final int MSG_BINDSERVICE_TIMEOUT = 2;

    private static final int UNBINDED = 1;

    private final Context mContext;

    private OnBindFailedListener mBindFailedListener;

    private ConnectionCallbacks mConnectionCallbacks;

    /**
     * Volatile so that a proxy stored in onServiceConnected is visible to request methods called
     * on other threads.
     */
    private volatile IInnerAIDLInvoke mInnerService;

    private Handler mBindServiceTimeoutHandler = null;

    /**
     * Atomic because both the timeout handler and the binding callbacks update the connection
     * state.
     */
    private AtomicInteger mConnStatus = new AtomicInteger(UNBINDED);

    private static final int BIND_TIMEOUT = 2;

    private static final int BINDED = 3;

    public SecurityIntentClientImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public void innerConnect(ConnectionCallbacks connectionCallbacks) {
        mConnectionCallbacks = connectionCallbacks;

        int bindStatus = mConnStatus.get();
        // Clears an earlier timeout so that onServiceConnected does not ignore the connection from
        // this new attempt; a BINDED status is left as it is.
        mConnStatus.compareAndSet(BIND_TIMEOUT, UNBINDED);

        postBindServiceDelayHandle();
        HMSLog.i(TAG, "Enter inner connect, bind status: " + bindStatus);
        boolean isBinded = bindInnerService();
        // When bindService returns false or throws, no connection callback follows, so the pending
        // timeout is cancelled and failure is reported at once.
        if (!isBinded) {
            cancelConnDelayHandle(MSG_BINDSERVICE_TIMEOUT);
            setConnectStatus(UNBINDED);
            HMSLog.e(TAG, "In connect, bind inner service fail");
            if (mBindFailedListener != null) {
                mBindFailedListener.onBindFailed(new InnerConnectResult(InnerConnectResult.INTERNAL_ERROR));
            }
        }
    }

    @Override
    public void innerDisConnect (){
        HMSLog.i(TAG, "Enter unBind inner service");

        // Cancelling the pending timeout first stops it from firing after the unbind and reporting
        // a failure for a connection that was closed on purpose.
        cancelConnDelayHandle(MSG_BINDSERVICE_TIMEOUT);
        setConnectStatus(UNBINDED);

        unBindInnerService();
    }

    @Override
    public void newIntent(int validPeriod, SecurityIntentCallback callback) {
        HMSLog.i(TAG, "Enter newIntent SecurityIntent.");
        try {
            // The proxy is null before onServiceConnected has stored one, or when asInterface
            // returned null; the callback then receives the error code synchronously.
            if (mInnerService == null) {
                HMSLog.e(TAG, "mInnerService should not null, maybe attack ");
                callback.onResult(907135001, null);
                return;
            }
            // The result arrives later, through the InnerAIDLCallback that wraps the caller's
            // callback.
            mInnerService.newIntent(validPeriod, new InnerAIDLCallback(callback));
        } catch (RemoteException e) {
            HMSLog.e(TAG, "AIDL asyncInvoke failed. ", e);
            callback.onResult(907135001, null);
        }
    }

    @Override
    public void fromIntent(Intent intent, int validPeriod, SecurityIntentCallback callback) {
        HMSLog.i(TAG, "Enter fromIntent SecurityIntent.");
        try {
            if (mInnerService == null) {
                HMSLog.e(TAG, "mInnerService should not null, maybe attack ");
                callback.onResult(907135001, null);
                return;
            }
            mInnerService.fromIntent(intent, validPeriod, new InnerAIDLCallback(callback));
        } catch (RemoteException e) {
            HMSLog.e(TAG, "AIDL asyncInvoke failed. ", e);
            callback.onResult(907135001, null);
        }
    }

    @Override
    public boolean checkAndRemove(Intent intent) {
        HMSLog.i(TAG, "Enter checkAndRemove SecurityIntent.");
        try {
            if (mInnerService == null) {
                HMSLog.e(TAG, "mInnerService should not null, maybe attack ");
                return false;
            }
            return mInnerService.checkAndRemove(intent);
        } catch (RemoteException e) {
            HMSLog.e(TAG, "AIDL asyncInvoke failed. ", e);
        }
        return false;
    }

    @Override
    public void getAndRemove(Intent intent, SecurityIntentCallback callback) {
        HMSLog.i(TAG, "Enter getAndRemove SecurityIntent.");
        try {
            if (mInnerService == null) {
                HMSLog.e(TAG, "mInnerService should not null, maybe attack ");
                callback.onResult(907135001, null);
                return;
            }
            mInnerService.getAndRemove(intent, new InnerAIDLCallback(callback));
        } catch (RemoteException e) {
            HMSLog.e(TAG, "AIDL asyncInvoke failed. ", e);
            callback.onResult(907135001, null);
        }
    }

    @Override
    public void setBindFailedListener(OnBindFailedListener bindFailedListener) {
        mBindFailedListener = bindFailedListener;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        HMSLog.i(TAG, "Enter onServiceConnected.");

        // A connection that arrives after the timeout has fired is ignored, because the handler
        // has already unbound and reported failure.
        if (mConnStatus.get() == BIND_TIMEOUT) {
            HMSLog.i(TAG, "Enter onServiceConnected, but timeout.");
            return;
        }

        // The timeout is cancelled before the proxy is stored, so it cannot mark this connection
        // as failed afterwards.
        cancelConnDelayHandle(MSG_BINDSERVICE_TIMEOUT);

        // asInterface yields null for a null binder, which takes the failure branch below.
        mInnerService = IInnerAIDLInvoke.Stub.asInterface(iBinder);
        if (mInnerService != null) {
            setConnectStatus(BINDED);
            HMSLog.i(TAG, "Inner Service binded, bind status: " + mConnStatus.get());
        } else {
            HMSLog.e(TAG, "In onServiceConnected, mInnerService must not be null.");
            unBindServiceCatchException();
            setConnectStatus(UNBINDED);

            if (mBindFailedListener != null) {
                mBindFailedListener.onBindFailed(new InnerConnectResult(InnerConnectResult.INTERNAL_ERROR));
            }
            return;
        }
        // Reached only after a proxy was stored; mConnectionCallbacks holds the callbacks from the
        // latest innerConnect call.
        mConnectionCallbacks.onConnected();
    }

    private void cancelConnDelayHandle(final int msg) {
        synchronized (LOCK_BINDTIMEOUTHANDLER) {
            if (mBindServiceTimeoutHandler != null) {
                mBindServiceTimeoutHandler.removeMessages(msg);
            }
        }
    }

    private void unBindServiceCatchException() {
        HMSLog.i(TAG, "ounBindServiceCatchException");
        InnerUtil.unBindServiceCatchException(mContext, this);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        HMSLog.i(TAG, "onServiceDisconnected ");
    }

    private boolean bindInnerService() {

        // The action combined with a fixed package makes this an explicit bind to that package's
        // service.
        Intent intent = new Intent("com.huawei.hms.core.innerservice");
        intent.setPackage("com.huawei.hwid");

        boolean result = false;

        try {
            // BIND_AUTO_CREATE starts the service if it is not running; this object receives the
            // connection callbacks.
            result = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            HMSLog.e(TAG, "bindCopyService catch Exception " + e.getMessage());
            result = false;
        }
        return result;
    }

    private void unBindInnerService() {
        Intent intent = new Intent("com.huawei.hms.core.innerservice");
        intent.setPackage("com.huawei.hwid");
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound, for
            // example after the timeout already unbound it; such exceptions are only logged.
            mContext.unbindService(this);
        } catch (Exception e) {
            HMSLog.e(TAG, "unbindService catch Exception " + e.getMessage());
        }
    }

    private void setConnectStatus(int status) {
        mConnStatus.set(status);
    }

    private void postBindServiceDelayHandle() {
        synchronized (LOCK_BINDTIMEOUTHANDLER) {
            // When the handler is reused, any earlier timeout message is removed, so only one is
            // pending per connect attempt.
            if (mBindServiceTimeoutHandler != null) {
                mBindServiceTimeoutHandler.removeMessages(BIND_TIMEOUT);
            } else {
                // Created lazily on the main looper, so the timeout runs on the main thread, where
                // the platform also delivers service connection callbacks.
                mBindServiceTimeoutHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        // Only the timeout message is handled here; returning false lets any other
                        // message reach the Handler's own handleMessage.
                        if (message != null && message.what == BIND_TIMEOUT) {
                            HMSLog.e(TAG, "In connect, bind core service time out");
                            // The status is set before unbinding, so a late onServiceConnected
                            // returns early instead of reporting success.
                            setConnectStatus(BIND_TIMEOUT);
                            unBindServiceCatchException();
                            if (mBindFailedListener != null) {
                                mBindFailedListener.onBindFailed(new InnerConnectResult(InnerConnectResult.TIMEOUT));
                            }
                            return true;
                        }
                        return false;
                    }
                });
            }

            // Binding counts as timed out if no connection arrives within 3 seconds
            boolean sendRst = mBindServiceTimeoutHandler.sendEmptyMessageDelayed(BIND_TIMEOUT, 3000);
            HMSLog.d(TAG, "sendEmptyMessageDelayed 3 seconds for onBindService. the result is : "
                    + sendRst);
        }
    }

    /**
     * Returns null before a successful connection has stored a proxy.
     */
    public IInnerAIDLInvoke getmInnerService(){
        return mInnerService;
    }
}
