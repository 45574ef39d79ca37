/*
 * Reads the active network and decides when a network change calls for a scope refresh.
 */
package com.huawei.hms.auth.ping;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetWorkUtil {
    /** getNetworkState when no network is connected. */
    public static final int NETWORK_NONE = -1;

    private NetWorkUtil() {
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** True when the network now is connected and before it was absent, down or of another type. */
    public static boolean isNeedToUpdate(NetworkInfo last, NetworkInfo now) {
        if (now == null || !now.isConnected()) {
            return false;
        }
        return last == null || !last.isConnected() || last.getType() != now.getType();
    }

    /** The connected network's ConnectivityManager type, or NETWORK_NONE. */
    public static int getNetworkState(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() ? info.getType() : NETWORK_NONE;
    }

    /** Type and subtype names of the connected network, "" when none. */
    public static String getNetworkStateDetail(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getTypeName() + (info.getSubtypeName() == null || info.getSubtypeName().isEmpty()
                ? "" : "/" + info.getSubtypeName());
    }
}
