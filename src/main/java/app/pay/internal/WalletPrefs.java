/*
 * The pay preferences (agreement state and the like), one prefs file.
 */
package app.pay.internal;

import android.content.Context;
import android.content.SharedPreferences;

public final class WalletPrefs {
    private static WalletPrefs instance;

    public final SharedPreferences sp;

    private WalletPrefs(Context context) {
        sp = context.getSharedPreferences("hwpay_wallet", Context.MODE_PRIVATE);
    }

    public static synchronized WalletPrefs getInstance(Context context) {
        // Always built from the application context, so no activity is held. The instance is
        // rebuilt whenever the SharedPreferences object now returned for hwpay_wallet is a
        // different object from the one held.
        Context app = context.getApplicationContext();
        if (instance == null || instance.sp != app.getSharedPreferences("hwpay_wallet", Context.MODE_PRIVATE)) {
            instance = new WalletPrefs(app);
        }
        return instance;
    }
}
