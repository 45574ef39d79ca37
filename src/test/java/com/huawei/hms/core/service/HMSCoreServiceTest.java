/*
 * Drives HMSCoreService through its binder the way a client process would. Each call parcels a
 * DataBuffer with a codec-encoded RequestHeader and a Bundle body into a one-way transaction, and
 * the service replies through an IAIDLCallback that re-parcels the reply into a queue. setUp
 * starts RegistrationServer, installs two client packages under CLIENT_UID, makes that uid the
 * binder caller and binds a fresh service. Tests read the status from the decoded ResponseHeader
 * or, on the JSON path, from the reply's jsonHeader.
 */
package com.huawei.hms.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.huawei.hms.core.activity.JumpActivity;
import com.huawei.hms.core.aidl.CodecLookup;
import com.huawei.hms.core.aidl.DataBuffer;
import com.huawei.hms.core.aidl.IAIDLCallback;
import com.huawei.hms.core.aidl.MessageCodec;
import com.huawei.hms.core.aidl.RequestHeader;
import com.huawei.hms.core.aidl.ResponseHeader;
import com.huawei.hms.core.common.message.MultiServiceAIDLInvoke;
import com.huawei.hms.support.api.entity.core.ConnectResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.ClientApps;
import stubs.server.RegistrationServer;

/** A client app binds HMSCoreService and calls asyncCall. */
@RunWith(RobolectricTestRunner.class)
public class HMSCoreServiceTest {
    /**
     * Both installed packages are mapped to this uid and com.not.mine is not, so a pkg_name
     * outside the caller's packages is refused.
     */
    private static final int CLIENT_UID = 10123;

    private final RegistrationServer server = new RegistrationServer();

    /**
     * Looked up with the same value 1 that every DataBuffer here is built with, and used both to
     * encode request headers and to decode replies.
     */
    private final MessageCodec codec = CodecLookup.find(1);

    private IBinder binder;

    @Before
    public void setUp() throws Exception {
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        ClientApps.install("com.example.app", "cafebabe0001");
        ClientApps.install("com.other.app", "0badcafe");
        shadowOf(app.getPackageManager()).setPackagesForUid(CLIENT_UID, "com.example.app", "com.other.app");
        // Set before binding and calling, so the service sees this uid as the caller.
        ShadowBinder.setCallingUid(CLIENT_UID);
        Intent intent = new Intent().setClassName("com.huawei.hwid", HMSCoreService.class.getName());
        binder = Robolectric.buildService(HMSCoreService.class, intent).create().get().onBind(intent);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void connectCheckAndDisconnect() throws Exception {
        // core.connect returns a 32-character session id. checkconnect passes with that id,
        // disconnect ends the session, and the same id then gets 907135006.
        DataBuffer reply = call("core.connect", header("100001", "com.example.app", null), new Bundle());
        assertEquals(0, status(reply));
        String session = ((ConnectResp) codec.decode(reply.body, new ConnectResp())).getSessionId();
        assertEquals(32, session.length());

        assertEquals(0, status(call("core.checkconnect", header("100001", "com.example.app", session), new Bundle())));
        assertEquals(0, status(call("core.disconnect", header("100001", "com.example.app", session), new Bundle())));
        assertEquals(907135006,
            status(call("core.checkconnect", header("100001", "com.example.app", session), new Bundle())));
    }

    @Test
    public void refusesBadCallers() throws Exception {
        // Each refusal has its own code. App id 999999 gets 907135700, and com.other.app,
        // installed with a different signature string, gets 907135702. A package outside the uid,
        // or a null app id, gets 907135000. Unknown or non-core URIs get 907135002, and an unknown
        // session gets 907135006.
        assertEquals(907135700, status(call("core.connect", header("999999", "com.example.app", null), new Bundle())));
        assertEquals(907135702, status(call("core.connect", header("100001", "com.other.app", null), new Bundle())));
        assertEquals(907135000, status(call("core.connect", header("100001", "com.not.mine", null), new Bundle())));
        assertEquals(907135000, status(call("core.connect", header(null, "com.example.app", null), new Bundle())));
        assertEquals(907135002, status(call("core.unknown", header("100001", "com.example.app", null), new Bundle())));
        assertEquals(907135002,
            status(call("pm.install.package", header("100001", "com.example.app", null), new Bundle())));
        assertEquals(907135006,
            status(call("core.checkconnect", header("100001", "com.example.app", "nosuchsession"), new Bundle())));

        RequestHeader newSdk = header("100001", "com.example.app", null);
        // With SDK 20600000 instead of the default 20503000, connect answers 1002 unless the
        // header bundle also carries apiNameList, which makes it 0.
        newSdk.setSdkVersion(20600000);
        assertEquals(1002, status(call("core.connect", newSdk, new Bundle())));
        Bundle withApi = codec.encode(newSdk, new Bundle());
        withApi.putStringArrayList("apiNameList", new ArrayList<>(Arrays.asList("Core.API")));
        assertEquals(0, status(transact(new DataBuffer("core.connect", 1), withApi, new Bundle())));
    }

    @Test
    public void jsonPathWithoutHeader() throws Exception {
        // The JSON path sends no header bundle, only jsonHeader and jsonObject in the body.
        // com.other.app gets status_code 0 with error_code 907135702, while com.not.mine gets
        // status_code 1 with 907135000.
        JSONObject reply = jsonCall("{\"app_id\":\"100001\",\"pkg_name\":\"com.example.app\",\"api_name\":\"core.connect\"}");
        assertEquals(0, reply.getInt("status_code"));
        assertEquals(0, reply.getInt("error_code"));
        assertFalse(reply.getString("session_id").isEmpty());

        reply = jsonCall("{\"app_id\":\"100001\",\"pkg_name\":\"com.other.app\",\"api_name\":\"core.connect\"}");
        assertEquals(0, reply.getInt("status_code"));
        assertEquals(907135702, reply.getInt("error_code"));

        reply = jsonCall("{\"app_id\":\"100001\",\"pkg_name\":\"com.not.mine\",\"api_name\":\"core.connect\"}");
        assertEquals(1, reply.getInt("status_code"));
        assertEquals(907135000, reply.getInt("error_code"));
    }

    @Test
    public void foreconnectHandshakesWithJumpActivity() throws Exception {
        // warm-up: a plain JumpActivity has no delegate and finishes at once
        assertTrue(Robolectric.buildActivity(JumpActivity.class, new Intent()).setup().get().isFinishing());
        // foreconnect does not answer until a JumpActivity handshake completes, so the call runs
        // on another thread.
        CompletableFuture<DataBuffer> reply = CompletableFuture.supplyAsync(() -> {
            try {
                return call("core.foreconnect", header("100001", "com.example.app", null), new Bundle());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Intent started = null;
        // Checks for the FORE_CONNECT launch up to 100 times, 10 ms apart. Setting up that
        // activity completes the handshake, after which the reply carries status 0 and a
        // 32-character session id and the activity is finishing.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(10);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue(started.getBooleanExtra("FORE_CONNECT", false));
        JumpActivity activity = Robolectric.buildActivity(JumpActivity.class, started).setup().get();
        DataBuffer buffer = reply.get(20, TimeUnit.SECONDS);
        assertEquals(0, status(buffer));
        assertEquals(32, ((ConnectResp) codec.decode(buffer.body, new ConnectResp())).getSessionId().length());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hmsBaseServiceBindsItsTypeArgument() {
        // HmsBaseService returns a binder of its type argument, here MultiServiceAIDLInvoke.
        IBinder base = Robolectric.buildService(KitService.class).create().get().onBind(new Intent());
        assertTrue(base instanceof MultiServiceAIDLInvoke);
    }

    public static class KitService extends HmsBaseService<MultiServiceAIDLInvoke> {
    }

    private static RequestHeader header(String appId, String pkg, String session) {
        // Every header uses SDK version 20503000. session may be null, as for core.connect.
        RequestHeader header = new RequestHeader();
        header.setAppID(appId);
        header.setPackageName(pkg);
        header.setSessionId(session);
        header.setSdkVersion(20503000);
        return header;
    }

    private JSONObject jsonCall(String jsonHeader) throws Exception {
        // The header bundle is null, so the service reads the header from jsonHeader; the reply's
        // jsonHeader is parsed as the result.
        Bundle body = new Bundle();
        body.putString("jsonHeader", jsonHeader);
        body.putString("jsonObject", "{}");
        DataBuffer reply = transact(new DataBuffer("core.connect", 1), null, body);
        return new JSONObject(reply.body.getString("jsonHeader"));
    }

    private DataBuffer call(String uri, RequestHeader header, Bundle body) throws Exception {
        return transact(new DataBuffer(uri, 1), codec.encode(header, new Bundle()), body);
    }

    /** Marshals the call as a client's proxy does, and parcels the reply back as the client reads it. */
    private DataBuffer transact(DataBuffer buffer, Bundle header, Bundle body) throws Exception {
        // The header and body are set on the buffer before it is parceled, so the bundles given
        // here are the ones sent.
        buffer.header = header;
        buffer.body = body;
        BlockingQueue<DataBuffer> replies = new LinkedBlockingQueue<>();
        IAIDLCallback callback = new IAIDLCallback.Stub() {
            @Override
            public void call(DataBuffer reply) {
                // Round-trips the reply through a Parcel, so writeToParcel and CREATOR are tested
                // as the client would read them.
                Parcel parcel = Parcel.obtain();
                reply.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                replies.add(DataBuffer.CREATOR.createFromParcel(parcel));
                parcel.recycle();
            }
        };
        Parcel data = Parcel.obtain();
        // Writes the interface token, 1 as the AIDL non-null marker for the DataBuffer, then the
        // buffer and the callback binder.
        data.writeInterfaceToken("com.huawei.hms.core.aidl.IAIDLInvoke");
        data.writeInt(1);
        buffer.writeToParcel(data, 0);
        data.writeStrongBinder(callback.asBinder());
        data.setDataPosition(0);
        // The call is one-way with no reply parcel, so the only answer comes through the callback.
        binder.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, null, IBinder.FLAG_ONEWAY);
        data.recycle();
        // Waits up to 20 s, then checks that a reply came and that it carries the request's URI.
        DataBuffer reply = replies.poll(20, TimeUnit.SECONDS);
        assertNotNull("no reply to " + buffer.URI, reply);
        assertEquals(buffer.URI, reply.URI);
        return reply;
    }

    private int status(DataBuffer reply) {
        // Decodes the reply header with the same codec and returns its status code.
        return ((ResponseHeader) codec.decode(reply.header, new ResponseHeader())).getStatusCode();
    }
}
