/*
 * Checks what MainEntry registers when CoreApplication starts: the four core.* URIs in
 * MessageCenter, the six auth.* URIs in InnerMessageCenter mapped to their request classes, and
 * two receivers of the PackageChangeReceiver and ScopeUpdateForNetChangeReceiver classes. A second
 * MainEntry created by hand registers two more receivers, and its onDestroyed removes the core
 * URIs and brings the receiver count back to two.
 */
package com.huawei.hms.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.huawei.hms.auth.api.CheckFingerprintRequest;
import com.huawei.hms.auth.api.CheckPermissionRequest;
import com.huawei.hms.auth.api.ClearAuthRequest;
import com.huawei.hms.auth.api.GetScopeFromOpenGWRequest;
import com.huawei.hms.auth.api.QueryAuthRequest;
import com.huawei.hms.auth.api.UpdateAuthRequest;
import com.huawei.hms.core.common.message.InnerMessageCenter;
import com.huawei.hms.core.common.message.MessageCenter;
import com.huawei.hms.core.receiver.PackageChangeReceiver;
import com.huawei.hms.core.receiver.ScopeUpdateForNetChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/** CoreApplication starts the core module entry. */
@RunWith(RobolectricTestRunner.class)
public class MainEntryTest {
    private static final String[] CORE_URIS = {"core.connect", "core.foreconnect", "core.disconnect",
        "core.checkconnect"};

    @Test
    public void registersMessagesAndReceiversAndUnregistersThem() {
        Application app = RuntimeEnvironment.getApplication();
        for (String uri : CORE_URIS) {
            // makeRequest returns null for a URI with nothing registered, so non-null shows the
            // registration.
            assertNotNull(uri, MessageCenter.getInstance().makeRequest(uri));
        }
        InnerMessageCenter inner = InnerMessageCenter.getInstance();
        assertTrue(inner.getRequestEntity(json("auth.checkFingerprint")) instanceof CheckFingerprintRequest);
        assertTrue(inner.getRequestEntity(json("auth.checkPermission")) instanceof CheckPermissionRequest);
        assertTrue(inner.getRequestEntity(json("auth.clearAuthInfo")) instanceof ClearAuthRequest);
        assertTrue(inner.getRequestEntity(json("auth.getAuthInfo")) instanceof QueryAuthRequest);
        assertTrue(inner.getRequestEntity(json("auth.getScopeFromGW")) instanceof GetScopeFromOpenGWRequest);
        assertTrue(inner.getRequestEntity(json("auth.updateAuthorization")) instanceof UpdateAuthRequest);
        // An unregistered name gives null, so lookup goes by exact uri_name.
        assertNull(inner.getRequestEntity(json("auth.unknown")));
        assertEquals(2, receivers().size());

        MainEntry second = new MainEntry();
        second.onCreated(app);
        // Registration is not guarded against repeats: a second entry adds its own two receivers.
        assertEquals(4, receivers().size());
        // After this the core URIs are gone from the shared MessageCenter, so the application's
        // own registrations no longer answer either.
        second.onDestroyed(app);
        for (String uri : CORE_URIS) {
            assertNull(uri, MessageCenter.getInstance().makeRequest(uri));
        }
        assertEquals(2, receivers().size());
    }

    private static List<Class<?>> receivers() {
        List<Class<?>> found = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            Class<?> c = wrapper.getBroadcastReceiver().getClass();
            // Only these two classes are counted, so receivers registered by anything else do not
            // change the totals.
            if (c == PackageChangeReceiver.class || c == ScopeUpdateForNetChangeReceiver.class) {
                found.add(c);
            }
        }
        return found;
    }

    private static String json(String uri) {
        // An empty body is enough for getRequestEntity to pick a class from uri_name.
        return "{\"header\":{\"uri_name\":\"" + uri + "\"},\"body\":{}}";
    }
}
