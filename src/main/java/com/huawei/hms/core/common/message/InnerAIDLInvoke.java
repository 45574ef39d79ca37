/*
 * A binder service stub offering security-intent operations and a JSON-based inner invoke. The
 * intent methods create, wrap or look up a SecurityIntent and reply through
 * IntentAIDLResponseImpl, which sends 907135001 with no intent when none is available.
 * checkAndRemove returns its answer directly instead of through a callback. innerInvoke checks the
 * JSON, finds a matching entity through InnerMessageCenter, attaches the callback and hands the
 * parsing to that entity, replying "907135000" with "param error." on empty input or when no
 * entity is found.
 */
package com.huawei.hms.core.common.message;

import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hms.core.aidl.IInnerAIDLCallback;
import com.huawei.hms.core.aidl.IInnerAIDLInvoke;
import com.huawei.hms.security.SecurityIntent;
import com.huawei.hms.support.log.HMSLog;

public class InnerAIDLInvoke extends IInnerAIDLInvoke.Stub {
    private static final String TAG = "InnerAIDLInvoke";

    /**
     * The shared InnerMessageCenter instance is taken once, when this stub is created.
     */
    private final InnerMessageCenter center = InnerMessageCenter.getInstance();

    @Override
    public void newIntent(int validPeriod, IInnerAIDLCallback callback) throws RemoteException {
        // validPeriod is passed straight to SecurityIntent; this stub does not check its range.
        SecurityIntent securityIntent = SecurityIntent.newIntent(validPeriod);
        Intent rtnIntent = securityIntent.get();
        IntentAIDLResponseImpl intentResponse = new IntentAIDLResponseImpl(callback);
        if (rtnIntent == null) {
            HMSLog.e(TAG, "newIntent rtnIntent is null");
            intentResponse.call(907135001, null);
            return;
        }
        intentResponse.call(rtnIntent);
    }

    @Override
    public void fromIntent(Intent intent, int validPeriod, IInnerAIDLCallback callback) throws RemoteException {
        // The caller's intent is wrapped, and its validity period is replaced with the one given.
        SecurityIntent securityIntent = SecurityIntent.fromIntent(intent).setValidPeriod(validPeriod);
        Intent rtnIntent = securityIntent.get();
        IntentAIDLResponseImpl intentResponse = new IntentAIDLResponseImpl(callback);
        if (rtnIntent == null) {
            HMSLog.e(TAG, "fromIntent rtnIntent is null");
            intentResponse.call(907135001, null);
            return;
        }
        intentResponse.call(rtnIntent);
    }

    @Override
    public boolean checkAndRemove(Intent intent) throws RemoteException {
        return SecurityIntent.checkAndRemove(intent);
    }

    @Override
    public void getAndRemove(Intent intent, IInnerAIDLCallback callback) throws RemoteException {
        IntentAIDLResponseImpl intentResponse = new IntentAIDLResponseImpl(callback);
        // An intent that is not recognized gives null here, which is answered with 907135001, the
        // same code used when the stored intent is missing.
        SecurityIntent secIntent = SecurityIntent.getAndRemove(intent);
        if (secIntent == null) {
            HMSLog.e(TAG, "getAndRemove securityIntent is null");
            intentResponse.call(907135001, null);
            return;
        }

        Intent rtnIntent = secIntent.get();
        if (rtnIntent == null) {
            HMSLog.e(TAG, "getAndRemove rtnIntent is null");
            intentResponse.call(907135001, null);
            return;
        }
        intentResponse.call(rtnIntent);
    }

    @Override
    public void innerInvoke(String jsonString, IInnerAIDLCallback callback) throws RemoteException {

        // Empty or null input is rejected before any lookup, and the error JSON is sent back
        // through the caller's callback.
        if (TextUtils.isEmpty(jsonString)) {
            HMSLog.e(TAG, "authService interface, input jsonString invalid");
            callback.innerCallback(ParseJson.buildRespJsonStr("907135000", "param error.", null));
            return;
        }

        // The entity is chosen from the content of the JSON string; null means nothing matches.
        InnerServiceEntity request = center.getRequestEntity(jsonString);
        if (request == null) {
            HMSLog.e(TAG, "RequestEntity is null, authNaming is invalid");
            callback.innerCallback(ParseJson.buildRespJsonStr("907135000", "param error.", null));
            return;
        }

        // The callback is attached before parsing starts. Any reply after this point is left to
        // the entity, and nothing more is sent from here.
        request.callback = callback;
        request.parseEntity(jsonString);
    }
}
