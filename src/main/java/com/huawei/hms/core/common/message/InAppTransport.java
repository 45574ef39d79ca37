/*
 * Runs a request against a handler registered in the same process. send does the work on the
 * calling thread, while post hands the same work to MessageExecutor. The shared path looks up a
 * new handler by URI, checks the client's context, and builds a ClientIdentity from the client's
 * app id and package name. It then attaches that identity and an InAppResponse to the handler and
 * runs it with the stored entity. Each way the call can fail before or during execution is
 * reported through response.failure with its own code.
 */
package com.huawei.hms.core.common.message;

import android.content.Context;

import com.huawei.hms.analytics.Tracker;
import com.huawei.hms.support.api.client.ApiClient;
import com.huawei.hms.support.api.transport.DatagramTransport;
import com.huawei.hms.support.api.transport.IMessageEntity;
import com.huawei.hms.support.log.HMSLog;

import java.util.concurrent.Callable;

public class InAppTransport implements DatagramTransport {
    private static final String TAG = "InAppTransport";

    private final String uri;

    private IMessageEntity entity;

    public InAppTransport(String uri, IMessageEntity message, Class<? extends IMessageEntity> clazz) {
        this.uri = uri;
        // The message entity is stored and passed to the handler as it is, without encoding.
        this.entity = message;
    }

    @Override
    public final void send(ApiClient client, CallBack response) {
        InAppResponse inAppResponse = new InAppResponse(response, uri);
        syncCall(client, inAppResponse);
    }

    @Override
    public final void post(final ApiClient apiClient, final CallBack callback) {
        // The callback then runs on the MessageExecutor thread, not on the thread that called
        // post.
        MessageExecutor.execute(new Callable<Void>() {
            @Override
            public Void call() {
                InAppResponse inAppResponse = new InAppResponse(callback, uri);
                syncCall(apiClient, inAppResponse);
                return null;
            }
        });
    }

    private void syncCall(ApiClient client, InAppResponse response) {

        // A new handler instance is made for every call, so no state carries over between
        // requests.
        AIDLRequest request = MessageCenter.getInstance().makeRequest(uri);
        // The URI lookup comes first, so an unknown URI fails with 907135002 even when the context
        // is also missing.
        if (request == null) {
            response.failure(907135002);
            HMSLog.e(TAG, "AIDLRequest not found, Failed to create AIDLRequest instance, uri: " + uri);
            return;
        }

        Context context = client.getContext();
        // A null context fails with 907135000 before any identity is built.
        if (context == null) {
            HMSLog.i(TAG,"invalidate call, context is null.");
            response.failure(907135000);
            return;
        }

        String appId = client.getAppID();
        String pkgName = context.getPackageName();

        // The app id fills both app id and host app id, so isSubApp is false for in-app callers.
        ClientIdentity clientIdentity = new ClientIdentity(appId, pkgName);
        if (HMSLog.isDebugEnable()) {
            HMSLog.d(TAG,
                    "In-App Request, uri: " + uri + ", clientIdentity: " + clientIdentity + ", body: " + this.entity);
        } else {
            HMSLog.i(TAG,
                    "In-App Request, uri: " + uri + ", clientIdentity: " + clientIdentity);
        }
        try {
            // The identity and response are set before execute, so the handler has both when it
            // starts.
            request.clientIdentity = clientIdentity;
            request.response = response;
            request.execute(entity, uri);
        } catch (Exception ex) {
            // Any exception thrown while executing turns into a 907135001 failure reply and a
            // Tracker report that includes the app id.
            response.failure(907135001);
            HMSLog.d(TAG, "In-App Request, uri: " + uri + ", exception: " + ex);
            Tracker.getInstance().report(907135001, appId, "", 10001,
                    "InAppTransport",
                    "In-App Request, uri: " + uri + ", exception: " + ex);
        }
    }

}
