/*
 * Passes authorization operations for a service id to an inner service and delivers the replies
 * asynchronously to an AuthRespCallback. These operations are fetching scopes, updating, clearing
 * and querying auth info, and checking a permission or an app fingerprint. For each call the
 * method creates its own InnerServiceClientImpl, registers a bind-failure listener, and connects.
 * Once connected, it runs a task on AuthThread that builds a JSON request with ParseJson, invokes
 * the service and disconnects. Permission checks skip the binding when the constructor found that
 * the code is running in the scope-manager process, and call ScopeManager directly. Replies from
 * the service are also kept in the authResp and queryAuthResp fields, which all calls on one
 * instance share.
 */
package com.huawei.hms.support.api.auth;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.app.CoreApplication;
import com.huawei.hms.auth.message.AuthRespCallback;
import com.huawei.hms.auth.scope.action.ScopeManager;
import com.huawei.hms.context.AppContext;
import com.huawei.hms.core.api.InnerConnectResult;
import com.huawei.hms.core.client.InnerServiceClientImpl;
import com.huawei.hms.core.common.message.InnerServiceCallback;
import com.huawei.hms.core.common.message.InnerServiceClient;
import com.huawei.hms.core.common.message.ParseJson;
import com.huawei.hms.core.common.message.TransactionIdCreater;
import com.huawei.hms.support.api.entity.auth.AppFingerprint;
import com.huawei.hms.support.api.entity.auth.AuthResp;
import com.huawei.hms.support.api.entity.auth.CheckPermissionRequ;
import com.huawei.hms.support.api.entity.auth.ClearAuthRequ;
import com.huawei.hms.support.api.entity.auth.QueryAuthResp;
import com.huawei.hms.support.api.entity.auth.UpdateAuthRequ;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.ProcessUtil;

/**
 * Authentication Service
 */
public final class AuthService
{
    /**
     * Holds the latest AuthResp built from a service reply by any method other than queryAuthInfo,
     * and each reply overwrites it from whichever executor thread handled it. Bind-failure
     * responses and local permission results are not stored here.
     */
    private AuthResp authResp;
    
    /**
     * Holds the latest QueryAuthResp built from a queryAuthInfo service reply, and is overwritten
     * on every such reply.
     */
    private QueryAuthResp queryAuthResp;
    
    private static final String TAG = "AuthService";
    
    /**
     * Decided once per instance; when true, checkPermission skips the inner service and checks in
     * this process.
     */
    private boolean isLocal = false;
    
    public AuthService()
    {
        // The process name is looked up only here, so an instance keeps the same routing for its
        // whole lifetime.
        this.isLocal = isScopeManagerProcess();
    }
    
    /**
     * <p>
     * This is an Asynchronous API.
     * <p>
     * Get the authorization information of the service.
     * 
     * @param appID serive id
     * @param callback Authentication callback handler {@link AuthRespCallback}
     */
    public final void getScopeFromGW(final String appID, final AuthRespCallback callback)
    {
        HMSLog.i(TAG, "Enter getScopeFromGW");
        // A new client for every call, so concurrent calls never share a connection; it binds
        // using the core base context.
        final InnerServiceClientImpl authClient =
            new InnerServiceClientImpl(AppContext.getCoreBaseContext());
        // The listener is registered before innerConnect so that a failure to bind is reported. In
        // that case the caller gets an AuthResp whose JSON holds only the error code as a string,
        // for example code 7 becomes "7", with the other fields null.
        authClient.setBindFailedListener(new InnerServiceClient.OnBindFailedListener()
        {
            @Override
            public void onBindFailed(final InnerConnectResult result)
            {
                // The failure response is delivered from the AuthThread executor, not from the
                // thread that reported the failure.
                AuthThread.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String response =
                            ParseJson.buildRespJsonStr(String.valueOf(result.getErrorCode()),
                                null,
                                null);
                        callback.onResult(new AuthResp(response));
                    }
                });
            }
        });
        
        // On success, onConnected moves the request work onto the AuthThread executor.
        authClient.innerConnect(new InnerServiceClient.ConnectionCallbacks()
        {
            @Override
            public void onConnected()
            {
                AuthThread.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Without a service handle, no request is sent and the callback is not
                        // invoked, but the client is still disconnected below.
                        if (authClient.getmInnerService() != null)
                        {
                            // The method name goes first and appID second; the other three
                            // positions of the request builder stay null.
                            String request =
                                ParseJson.buildReqJsonStr("auth.getScopeFromGW",
                                    appID,
                                    null,
                                    null,
                                    null);
                            HMSLog.d(TAG, "getScopeFromGW: " + request);
                            authClient.invoke(request, new InnerServiceCallback()
                            {
                                @Override
                                public void onResult(String returnValue)
                                {
                                    // The raw reply string is wrapped, stored in the shared field,
                                    // and then handed to the caller.
                                    authResp = new AuthResp(returnValue);
                                    callback.onResult(authResp);
                                }
                            });
                        }
                        // Issued in the same task straight after the invoke call, whether or not a
                        // request was sent.
                        authClient.innerDisConnect();
                    }
                });
            }
        });
    }
    
    /**
     * <p>
     * This is an Asynchronous API.
     * <p>
     * Update a specific service authValue
     * 
     * @param updateAuthInfo The value of the service that needs to be updated
     * @param callback Authentication callback handler {@link AuthRespCallback}
     */
    public final void updateAuthInfo(final UpdateAuthRequ updateAuthInfo,
        final AuthRespCallback callback)
    {
        HMSLog.i(TAG, "Enter updateAuthInfo");
        // Follows the same bind, connect, invoke and disconnect sequence as getScopeFromGW.
        final InnerServiceClientImpl authServiceClient =
            new InnerServiceClientImpl(AppContext.getCoreBaseContext());
        authServiceClient.setBindFailedListener(new InnerServiceClient.OnBindFailedListener()
        {
            @Override
            public void onBindFailed(final InnerConnectResult result)
            {
                // On a bind failure, an AuthResp carrying only the error code is sent to the
                // caller from the executor.
                AuthThread.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String response =
                            ParseJson.buildRespJsonStr(String.valueOf(result.getErrorCode()),
                                null,
                                null);
                        callback.onResult(new AuthResp(response));
                    }
                });
            }
        });
        
        authServiceClient.innerConnect(new InnerServiceClient.ConnectionCallbacks()
        {
            @Override
            public void onConnected()
            {
                AuthThread.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // If the service handle is missing, the caller gets no reply, but the
                        // disconnect still happens.
                        if (authServiceClient.getmInnerService() != null)
                        {
                            // Only the fifth position is filled: every field of the request's auth
                            // info is packed by buildAppAuthInfo, including client secret, access,
                            // refresh and id tokens and expiry times. The appID slot stays null
                            // here, unlike in getScopeFromGW. getAuthInfo() is dereferenced once
                            // per field, so it must be non-null.
                            String request =
                                ParseJson.buildReqJsonStr("auth.updateAuthorization",
                                    null,
                                    null,
                                    null,
                                    ParseJson.buildAppAuthInfo(updateAuthInfo.getAuthInfo()
                                        .getAppID(),
                                        updateAuthInfo.getAuthInfo().getClientID(),
                                        updateAuthInfo.getAuthInfo().getClientSecret(),
                                        updateAuthInfo.getAuthInfo().getExpiredTime(),
                                        updateAuthInfo.getAuthInfo().getAccessToken(),
                                        updateAuthInfo.getAuthInfo().getRefreshToken(),
                                        updateAuthInfo.getAuthInfo().getOpenID(),
                                        updateAuthInfo.getAuthInfo().getScopeList(),
                                        updateAuthInfo.getAuthInfo().getUnionID(),
                                        updateAuthInfo.getAuthInfo().getVenderCode(),
                                        updateAuthInfo.getAuthInfo().getIdToken(),
                                        updateAuthInfo.getAuthInfo().getIdTokenExpiredTime()));
                            // the request carries secrets and tokens, so its content is not logged
                            HMSLog.d(TAG, "updateAuthInfo: request built");
                            authServiceClient.invoke(request, new InnerServiceCallback()
                            {
                                @Override
                                public void onResult(String returnValue)
                                {
                                    // The reply replaces the shared authResp before the caller
                                    // sees it.
                                    authResp = new AuthResp(returnValue);
                                    callback.onResult(authResp);
                                }
                            });
                        }
                        // Disconnects right after invoke is called, in the same executor task.
                        authServiceClient.innerDisConnect();
                    }
                });
            }
        });
    }
    
    /**
     * <p>
     * This is an Asynchronous API.
     * <p>
     * Clear the authorization information of the service.
     * <p>
     * 
     * @param clearAuthInfo request holding the service id and the clear type
     * @param callback Authentication callback handler {@link AuthRespCallback}
     */
    public final void clearAuthInfo(final ClearAuthRequ clearAuthInfo,
        final AuthRespCallback callback)
    {
        HMSLog.i(TAG, "Enter clearAuthInfo");
        // Same per-call client pattern; the clear request is sent only once the connection is up.
        final InnerServiceClientImpl authServiceClient =
            new InnerServiceClientImpl(AppContext.getCoreBaseContext());
        authServiceClient.setBindFailedListener(new InnerServiceClient.OnBindFailedListener()
        {
            @Override
            public void onBindFailed(final InnerConnectResult result)
            {
                // On a bind failure, the caller gets an AuthResp holding the error code as text.
                AuthThread.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String response =
                            ParseJson.buildRespJsonStr(String.valueOf(result.getErrorCode()),
                                null,
                                null);
                        callback.onResult(new AuthResp(response));
                    }
                });
            }
        });
        
        authServiceClient.innerConnect(new InnerServiceClient.ConnectionCallbacks()
        {
            @Override
            public void onConnected()
            {
                AuthThread.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A missing service handle means no request and no callback, followed only
                        // by the disconnect.
                        if (authServiceClient.getmInnerService() != null)
                        {
                            // appID goes in the second position, and the clear type is turned into
                            // text with String.valueOf and placed in the fourth position.
                            String request =
                                ParseJson.buildReqJsonStr("auth.clearAuthInfo",
                                    clearAuthInfo.getAppID(),
                                    null,
                                    String.valueOf(clearAuthInfo.getType()),
                                    null);
                            HMSLog.d(TAG, "clearAuthInfo: " + request);
                            authServiceClient.invoke(request, new InnerServiceCallback()
                            {
                                @Override
                                public void onResult(String returnValue)
                                {
                                    // Stores the reply in the shared authResp and forwards it.
                                    authResp = new AuthResp(returnValue);
                                    callback.onResult(authResp);
                                }
                            });
                        }
                        // Issued after invoke in the same task, whether or not a request went out.
                        authServiceClient.innerDisConnect();
                    }
                });
                
            }
        });
    }
    
    /**
     * <p>
     * Asynchronous API.
     * <p>
     * Query the authorization information of the service.
     * 
     * @param appID serive id
     * @param callback Authentication callback handler {@link AuthRespCallback}
     */
    public final void queryAuthInfo(final String appID, final AuthRespCallback callback)
    {
        HMSLog.i(TAG, "Enter queryAuthInfo");
        // The single-argument variant sends false as the visibility flag.
        queryAuthInfo(appID, callback, false);
    }
    
    /**
     * <p>
     * Query the authorization information of the service.
     * 
     * @param appID The service id.
     * @param callback Authentication callback handler {@link AuthRespCallback}
     * @param visibleOnlyFlag flag passed on with the query request
     */
    public final void queryAuthInfo(final String appID, final AuthRespCallback callback,
        final boolean visibleOnlyFlag)
    {
        HMSLog.i(TAG, "Enter queryAuthInfo");
        // A new client for this query; the visibility flag is captured by the task that runs after
        // connecting.
        final InnerServiceClientImpl authServiceClient =
            new InnerServiceClientImpl(AppContext.getCoreBaseContext());
        authServiceClient.setBindFailedListener(new InnerServiceClient.OnBindFailedListener()
        {
            @Override
            public void onBindFailed(final InnerConnectResult result)
            {
                AuthThread.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String response =
                            ParseJson.buildRespJsonStr(String.valueOf(result.getErrorCode()),
                                null,
                                null);
                        // Wrapped as QueryAuthResp so that query callers get the same response
                        // type on a bind failure as on a service reply.
                        callback.onResult(new QueryAuthResp(response));
                    }
                });
            }
        });
        
        authServiceClient.innerConnect(new InnerServiceClient.ConnectionCallbacks()
        {
            @Override
            public void onConnected()
            {
                AuthThread.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // With no service handle, the query is not sent and the callback is not
                        // called.
                        if (authServiceClient.getmInnerService() != null)
                        {
                            // Uses a dedicated builder that takes the method name, appID and the
                            // flag as a boolean, instead of the five-slot builder.
                            String request =
                                ParseJson.buildAuthReqJsonStr("auth.getAuthInfo",
                                    appID,
                                    visibleOnlyFlag);
                            HMSLog.d(TAG, "queryAuthInfo: " + request);
                            authServiceClient.invoke(request, new InnerServiceCallback()
                            {
                                @Override
                                public void onResult(String returnValue)
                                {
                                    
                                    // Query replies go to queryAuthResp, not authResp, and are
                                    // then passed on.
                                    queryAuthResp = new QueryAuthResp(returnValue);
                                    callback.onResult(queryAuthResp);
                                }
                            });
                        }
                        // Disconnects after the invoke call, in the same executor task.
                        authServiceClient.innerDisConnect();
                    }
                });
                
            }
        });
    }
    
    /**
     * <p>
     * Authorize results to be queried.
     * 
     * @param checkPermissionInfo The details about the authorized check.
     * @param callback Authentication callback handler {@link AuthRespCallback}
     */
    public final void checkPermission(final CheckPermissionRequ checkPermissionInfo,
        final AuthRespCallback callback)
    {
        HMSLog.i(TAG, "Enter checkPermission");
        
        // In the scope-manager process, the check runs right away and the callback is called
        // synchronously on the caller's thread, with no binding and no executor.
        if (isLocal)
        {
            HMSLog.i(TAG, "in scope manager process, local check permission");
            localCheckPermission(checkPermissionInfo, callback);
            return;
        }
        
        // Any other process takes the remote path through a new bound client.
        final InnerServiceClientImpl authServiceClient =
            new InnerServiceClientImpl(AppContext.getCoreBaseContext());
        authServiceClient.setBindFailedListener(new InnerServiceClient.OnBindFailedListener()
        {
            @Override
            public void onBindFailed(final InnerConnectResult result)
            {
                // A bind failure becomes an AuthResp carrying the error code, delivered on the
                // executor.
                AuthThread.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String response =
                            ParseJson.buildRespJsonStr(String.valueOf(result.getErrorCode()),
                                null,
                                null);
                        callback.onResult(new AuthResp(response));
                    }
                });
            }
        });
        
        authServiceClient.innerConnect(new InnerServiceClient.ConnectionCallbacks()
        {
            @Override
            public void onConnected()
            {
                AuthThread.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // If the service handle is missing, no check is requested and the callback
                        // is not invoked.
                        if (authServiceClient.getmInnerService() != null)
                        {
                            // Sends the appID, the permission and the expiry-check flag from the
                            // request under the method name auth.checkPermission.
                            String request =
                                ParseJson.buildCheckPermissionReqJsonStr("auth.checkPermission",
                                    checkPermissionInfo.getAppID(),
                                    checkPermissionInfo.getPermission(),
                                    checkPermissionInfo.getCheckExpiredTimeFlag());
                            HMSLog.d(TAG, "checkPermission: " + request);
                            authServiceClient.invoke(request, new InnerServiceCallback()
                            {
                                @Override
                                public void onResult(String returnValue)
                                {
                                    // Keeps the reply in authResp and forwards it.
                                    authResp = new AuthResp(returnValue);
                                    callback.onResult(authResp);
                                }
                            });
                        }
                        // Disconnects after invoke, whether or not the request was sent.
                        authServiceClient.innerDisConnect();
                    }
                });
                
            }
        });
        
    }
    
    /**
     * Asynchronously checks the fingerprint of an app.
     * 
     * @param appFingerprint app id, sub app id and package name to check
     * @param callback Authentication callback handler {@link AuthRespCallback}
     */
    public final void checkFingerprint(final AppFingerprint appFingerprint,
        final AuthRespCallback callback)
    {
        HMSLog.i(TAG, "Enter checkFingerprint");
        // The fingerprint check also uses its own client, built from the core base context.
        final InnerServiceClientImpl authServiceClient =
            new InnerServiceClientImpl(AppContext.getCoreBaseContext());
        authServiceClient.setBindFailedListener(new InnerServiceClient.OnBindFailedListener()
        {
            @Override
            public void onBindFailed(final InnerConnectResult result)
            {
                // On a bind failure, the caller gets an AuthResp with the error code as a string.
                AuthThread.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String response =
                            ParseJson.buildRespJsonStr(String.valueOf(result.getErrorCode()),
                                null,
                                null);
                        callback.onResult(new AuthResp(response));
                    }
                });
            }
        });
        
        authServiceClient.innerConnect(new InnerServiceClient.ConnectionCallbacks()
        {
            @Override
            public void onConnected()
            {
                AuthThread.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // No request and no callback without a service handle; the disconnect
                        // still runs.
                        if (authServiceClient.getmInnerService() != null)
                        {
                            // Sends the app id, sub app id and package name through the
                            // fingerprint-specific request builder.
                            String request =
                                ParseJson.buildReqJsonStrForFingerprint("auth.checkFingerprint",
                                    appFingerprint.getAppId(),
                                    appFingerprint.getSubAppId(),
                                    appFingerprint.getPackageName());
                            HMSLog.d(TAG, "checkFingerprint: " + request);
                            authServiceClient.invoke(request, new InnerServiceCallback()
                            {
                                @Override
                                public void onResult(String returnValue)
                                {
                                    // The reply overwrites authResp and is then given to the
                                    // caller.
                                    authResp = new AuthResp(returnValue);
                                    callback.onResult(authResp);
                                }
                            });
                        }
                        // Disconnects straight after the invoke call, in the same task.
                        authServiceClient.innerDisConnect();
                    }
                });
                
            }
        });
        
    }
    
    /**
     * Asks ScopeManager directly for the same check the service would do. The transaction id is
     * derived from the appID with "core.connect", the method name is fixed, and the last argument
     * is empty.
     */
    private void localCheckPermission(CheckPermissionRequ requ, AuthRespCallback callback)
    {
        int retCode =
            ScopeManager.getInstance().checkPermission(requ.getAppID(),
                requ.getPermission(),
                requ.getCheckExpiredTimeFlag(),
                TransactionIdCreater.getId(requ.getAppID(), "core.connect"),
                "auth.checkPermission",
                "");
        // Any nonzero code counts as failure. The code is returned with a message naming appID,
        // permission and flag, for example retCode 5 gives AuthResp(5, "Failed to check the
        // permission, appID: ...").
        if (retCode != 0)
        {
            String msg =
                new StringBuilder().append("Failed to check the permission, appID: ")
                    .append(requ.getAppID())
                    .append(", permission: ")
                    .append(requ.getPermission())
                    .append(", checkExpiredTimeFlag: ")
                    .append(requ.getCheckExpiredTimeFlag())
                    .toString();
            HMSLog.e(TAG, msg);
            callback.onResult(new AuthResp(retCode, msg));
            return;
        }
        // A zero code is reported as AuthResp(0, null), with no message.
        callback.onResult(new AuthResp(0, null));
    }
    
    /**
     * check if current process is scope manager process
     * 
     * @return true - in scope manager process, false - not
     */
    private boolean isScopeManagerProcess()
    {
        // The name is resolved from the core application's base context.
        String processName = ProcessUtil.getProcessName(CoreApplication.getCoreBaseContext());
        // When no name can be found, the code logs the current pid and treats the process as not
        // the scope-manager process.
        if (TextUtils.isEmpty(processName))
        {
            Log.i(TAG,
                new StringBuilder().append("Could not find running process for %d")
                    .append(android.os.Process.myPid())
                    .toString());
            return false;
        }
        
        // Only an exact match with this process name counts; any other name returns false.
        if ("com.huawei.hwid.core".equals(processName))
        {
            return true;
        }
        
        return false;
    }
    
}
