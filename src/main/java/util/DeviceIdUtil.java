/*
 * The device's IMEI when the app may read it; null otherwise (no telephony, no permission).
 */
package util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.huawei.hms.context.AppContext;

public final class DeviceIdUtil {
    private DeviceIdUtil() {
    }

    public static String getImei() {
        Context context = AppContext.getCoreBaseContext();
        if (context == null) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getImei();
        } catch (SecurityException | UnsupportedOperationException e) {
            return null;
        }
    }
}
