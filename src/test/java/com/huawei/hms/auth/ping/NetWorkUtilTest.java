/*
 * Checks NetWorkUtil.isNeedToUpdate on networks built with ShadowNetworkInfo: it is true when a
 * connected network follows none, a disconnected one or a connected one of another type, and false
 * for the same type again, a disconnected second network or a null one.
 */
package com.huawei.hms.auth.ping;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rule behind the network-change refresh: refresh only on a new or changed connection. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilTest {

    @Test
    public void needsUpdateOnlyWhenConnectedAnewOrOnAnotherType() {
        NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, true);
        NetworkInfo mobile = info(ConnectivityManager.TYPE_MOBILE, true);
        NetworkInfo wifiDown = info(ConnectivityManager.TYPE_WIFI, false);
        assertTrue(NetWorkUtil.isNeedToUpdate(null, wifi));
        assertTrue(NetWorkUtil.isNeedToUpdate(wifiDown, wifi));
        assertTrue(NetWorkUtil.isNeedToUpdate(mobile, wifi));
        // A new NetworkInfo equal in type and state, not the same object, so the rule must compare
        // fields rather than identity.
        assertFalse(NetWorkUtil.isNeedToUpdate(wifi, info(ConnectivityManager.TYPE_WIFI, true)));
        assertFalse(NetWorkUtil.isNeedToUpdate(mobile, wifiDown));
        assertFalse(NetWorkUtil.isNeedToUpdate(mobile, null));
    }

    private static NetworkInfo info(int type, boolean connected) {
        // Both the detailed state and the plain state follow the flag so the object reports
        // connected consistently; subtype is 0 and availability true.
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }
}
