/*
 * Base for request handlers reached through the binder: a subclass supplies both onRequest
 * overloads, and AIDLInvoke sets response and clientIdentity before calling one of the two execute
 * methods. Each execute first derives an error number from session and permission checks, plus
 * fingerprint checks for JSON. Only a value of zero or below lets onRequest run; positive values
 * go back through the response. Permission checks read a PermissionGuard annotation on the
 * subclass's own onRequest and delegate to the AuthChecker class it names. makeParam builds the
 * typed parameter from the subclass's generic type argument.
 */
package com.huawei.hms.core.common.message;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.hms.analytics.Tracker;
import com.huawei.hms.app.CoreApplication;
import com.huawei.hms.auth.scope.action.ScopeManager;
import com.huawei.hms.bridge.ResponseEntity;
import com.huawei.hms.bridge.StatusInfo;
import com.huawei.hms.core.permission.AuthChecker;
import com.huawei.hms.core.permission.PermissionGuard;
import com.huawei.hms.support.api.transport.IMessageEntity;
import com.huawei.hms.support.gentyref.GenericTypeReflector;
import com.huawei.hms.support.log.HMSLog;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class indicates that ipc tunnel for aidl interface. The call method of
 * IAIDLInvoke.Stub executes below method. And this method call the child class's onRequest
 *
 * @param <REQUEST> Request parameter interface of aidl
 */
public abstract class AIDLRequest<REQUEST extends IMessageEntity> {
    private static final String TAG = "AIDLRequest";

    /**
     * Permission the host app must hold before a sub-app may proceed in checkCertFingerprint.
     */
    private static final String PERMISSION_MCP = "com.huawei.android.hms.common.supportMCP";

    /**
     * response for aidl
     */
    public AIDLResponse response;

    /**
     * client information
     */
    public ClientIdentity clientIdentity;

    /**
     * Context
     */
    public Context context = CoreApplication.getCoreBaseContext();

    /**
     * Parcelable taken from a JSON request and kept for the subclass.
     */
    private Parcelable parcelable;

    /**
     * AIDLInvoke uses this to demand a valid header, and auth uses it to require the fingerprint
     * step for non-core callers without a session.
     */
    private boolean needAuthFlag;

    /**
     * prepare call method. permission check and session check
     */
    public final void execute(REQUEST request, String uri) {
        int eno = 0;

        // Core callers skip both checks and eno stays 0; other callers need a live session before
        // the annotation-based permission check is tried.
        if (!clientIdentity.isCore()) {
            eno = checkSession();
            //If the checkSession succeeds, the checkPermission is executed.
            eno = (eno == 0) ? checkPermission(request, uri) : eno;
        }

        // Zero and negative numbers both count as success here; only positive codes are sent back
        // as a failure.
        if (eno <= 0) {
            onRequest(request);
        } else {
            response.failure(eno);
        }
    }

    public final void execute(String jsonObject, String uri) {
        // auth returns 0 to proceed, or the code of the first failing check.
        int eno = auth(jsonObject, uri);

        // For 907135700 a subclass can supply a PendingIntent for the caller to resolve. The base
        // hook returns null, so without an override this code takes the normal path below.
        if (eno == 907135700) {
            PendingIntent pendingIntent = getResolvePendingIntentForNoNetwork();
            if (pendingIntent != null) {
                ResponseEntity responseEntity = new ResponseEntity(new JSONObject().toString(), new StatusInfo(1,
                    eno, "", ""));
                responseEntity.setPendingIntent(pendingIntent);
                response.callJson(responseEntity);
                return;
            }
        }

        try {
            // A positive code is answered with an empty JSON object and that code in the status,
            // instead of running onRequest.
            if (eno <= 0) {
                onRequest(jsonObject);
            } else {
                ResponseEntity responseEntity = new ResponseEntity(new JSONObject().toString(),
                    new StatusInfo(AIDLResponse.SUCCESS, eno, "", ""));
                response.callJson(responseEntity);
            }
        } catch (JSONException ex) {
            HMSLog.e(TAG, "catch JSONException " + ex.getMessage());
            ResponseEntity responseEntity = new ResponseEntity(new JSONObject().toString(),
                new StatusInfo(AIDLResponse.ERROR, eno, "", ""));
            response.callJson(responseEntity);
        }
    }

    protected int checkSession() {
        // The session lookup is keyed by the full client identity; a miss gives 907135006.
        if (!SessionManager.getInstance().checkSession(clientIdentity)) {
            return 907135006;
        }

        return 0;
    }

    protected int checkPermission(REQUEST request, String uri) {
        Method onRequest = null;
        try {
            // getDeclaredMethod looks only at the concrete subclass and needs an exact match with
            // the request's runtime class, so the annotation must sit on the subclass's own
            // overload.
            onRequest = getClass().getDeclaredMethod("onRequest", request.getClass());
        } catch (NoSuchMethodException ex) {
            HMSLog.e(TAG, "checkPermission NoSuchMethodException", ex);
        }

        return doCheck(onRequest, uri);
    }

    protected int checkPermission(String uri) {
        Method onRequest = null;
        try {
            onRequest = getClass().getDeclaredMethod("onRequest", String.class);
        } catch (NoSuchMethodException ex) {
            HMSLog.e(TAG, "checkPermission NoSuchMethodException");
        }

        return doCheck(onRequest, uri);
    }

    /**
     * A PermissionGuard annotation names a domain and an AuthChecker class, which is created
     * through its no-argument constructor and decides the result. Without the annotation the
     * answer is 0. Any throwable while reading or running the checker is reported and becomes
     * 907135001.
     */
    private int doCheck(Method onRequest, String uri) {
        try {
            if (onRequest.isAnnotationPresent(PermissionGuard.class)) {
                PermissionGuard permissionAnno = onRequest.getAnnotation(PermissionGuard.class);
                String domain = permissionAnno.value();
                AuthChecker checker = permissionAnno.authChecker().newInstance();
                return checker.doAuth(clientIdentity, domain, uri);
            }
        } catch (Throwable ex) {
            HMSLog.d(TAG, "Exception when instancing or executing AuthChecker, exception: " + ex);
            String appId = clientIdentity == null ? "" : clientIdentity.getAppID();
            Tracker.getInstance().report(907135001, appId,
                clientIdentity.getTransactionId(), 10004, TAG,
                "Exception when instancing or executing AuthChecker, exception: " + ex);
            return 907135001;
        }

        return 0;
    }

    /**
     * Create Request parameter instance
     *
     * @return the Request parameter, REQUEST extends Message
     */
    public REQUEST makeParam() {
        // Builds a parameter of the subclass's declared type through its no-argument constructor;
        // if that fails, it logs the class name and returns null.
        Class<REQUEST> clsType = getParamType();
        String className = null;
        try {
            className = clsType.getName();
            return clsType.newInstance();
        } catch (Exception ex) {
            HMSLog.d(TAG, "Exception when creating Request-Parameter instance.", ex);
            HMSLog.e(TAG, "Exception when creating Request-Parameter instance, ClassName: "
                + className);
            return null;
        }
    }

    /**
     * get request parameter type.
     *
     * @return class info
     */
    private Class<REQUEST> getParamType() {
        // Climbs from the concrete class to the first parameterized superclass. For LoginReq
        // extends BaseLogin and BaseLogin extends AIDLRequest<LoginParam>, the loop moves to
        // BaseLogin, finds AIDLRequest<LoginParam> and returns LoginParam.
        Class<?> mdClass = getClass();
        Type type = mdClass.getGenericSuperclass();
        // walk up to the first parameterized superclass
        while (!(type instanceof ParameterizedType)) {
            mdClass = mdClass.getSuperclass();
            type = mdClass.getGenericSuperclass();
        }
        ParameterizedType pType = (ParameterizedType) type;
        Type tp = pType.getActualTypeArguments()[0];
        return (Class<REQUEST>) GenericTypeReflector.getType(tp);
    }

    protected abstract void onRequest(REQUEST request);

    protected abstract void onRequest(String jsonObject) throws JSONException;

    public Parcelable getParcelable() {
        return parcelable;
    }

    public void setParcelable(Parcelable parcelable) {
        this.parcelable = parcelable;
    }

    public boolean isNeedAuthFlag() {
        return needAuthFlag;
    }

    public void setNeedAuthFlag(boolean needAuthFlag) {
        this.needAuthFlag = needAuthFlag;
    }

    protected int auth(String jsonObject, String uri) {
        // A caller that already holds a session id must have a live session and pass the
        // permission check; core callers and requests without the auth flag skip all checks.
        if (!TextUtils.isEmpty(clientIdentity.getSessionId())) {
            int eno = checkSession();
            if (eno != 0) {
                return eno;
            }
            return checkPermission(uri);
        }
        if (clientIdentity.isCore()) {
            return 0;
        }
        if (!needAuthFlag) {
            return 0;
        }
        // The fingerprint check also opens a session on success; the permission check follows only
        // when the identity carries an app id, otherwise 0 is returned.
        int eno = checkCertFingerprint();
        if (eno != 0) {
            return eno;
        }
        if (!TextUtils.isEmpty(clientIdentity.getAppID())) {
            return checkPermission(uri);
        }
        return eno;
    }

    /**
     * Stops at the first non-zero code from the fingerprint check or, for a sub-app, from the host
     * permission and scope checks. On success a new session id is stored in both the identity and
     * the response, so later calls can take the session branch of auth.
     */
    protected int checkCertFingerprint() {
        /*Check the fingerprint*/
        int errorCode = ScopeManager.getInstance().checkCertFingerprint(clientIdentity.getHostAppId(),
                clientIdentity.getPackageName(), clientIdentity.getTransactionId(), clientIdentity.getUri());
        if (errorCode != 0) {
            HMSLog.e(TAG, "Failed to check fingerprint, errorCode: " + errorCode);
            return errorCode;
        }
        /*Execute the HMS Core process to apply for scopes as a sub-app.*/
        if (clientIdentity.isSubApp()) {
            /*Check whether the sub-app has the permission.*/
            errorCode =
                    ScopeManager.getInstance().checkPermission(clientIdentity.getHostAppId(), PERMISSION_MCP,
                            clientIdentity.getTransactionId(), clientIdentity.getUri(), clientIdentity.getPackageName());
            if (errorCode != 0) {
                HMSLog.e(TAG, "Failed to check permission, errorCode: " + errorCode);
                return errorCode;
            }

            /*Alert users of scopes that are waiting for their authorization.*/
            errorCode = ScopeManager.getInstance().getScope(clientIdentity.getAppID(), true,
                    clientIdentity.getTransactionId(), clientIdentity.getUri(), clientIdentity.getPackageName());
            if (errorCode != 0) {
                HMSLog.e(TAG, "Failed to get sub-app scopes, errorCode: " + errorCode);
                return errorCode;
            }
        }

        Session session = SessionManager.getInstance().createSession(clientIdentity);
        clientIdentity.setSessionId(session.getSessionId());
        response.setSessionId(session.getSessionId());
        return 0;
    }

    /**
     * Hook for the 907135700 case in execute; subclasses may return a PendingIntent, and null
     * means the code is answered like any other.
     */
    protected PendingIntent getResolvePendingIntentForNoNetwork() {
        return null;
    }
}
