/*
 * Sends the account-removal broadcast twice. The first time, hwpay_account still holds a user id
 * and the pay preferences stay as they are. After that file is cleared, the second broadcast turns
 * both agreement flags off, sets pay_data_copy_key and removes the fingerprint retry count.
 */
package com.huawei.pay.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pay.internal.FreshProcess;
import app.pay.internal.WalletPrefs;

/** An account removal resets the pay preferences only once the account is signed out. */
@RunWith(RobolectricTestRunner.class)
public class AccountRemoveReceiverTest {
    @Before
    public void freshProcess() {
        FreshProcess.use(RuntimeEnvironment.getApplication());
    }

    @Test
    public void removalResetsPayPrefsOnlyWhenSignedOut() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences account = app.getSharedPreferences("hwpay_account", Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are in place before the broadcast is sent.
        account.edit().putString("userId", "u-1").putString("serviceCountryCode", "CN").commit();
        // The test reads the same SharedPreferences object through WalletPrefs.sp that the
        // receiver is expected to change.
        SharedPreferences prefs = WalletPrefs.getInstance(app).sp;
        prefs.edit().putBoolean("is_accept_pay_agreement", true).putBoolean("is_accept_pay_agreement_global", true)
                .putInt("finger_remain_error_time", 2).commit();
        Intent removal = new Intent("com.huawei.hwid.ACTION_REMOVE_ACCOUNT").setPackage(app.getPackageName());

        app.sendBroadcast(removal);
        // Idling the main looper delivers the broadcast to the receiver before the checks run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("is_accept_pay_agreement", false));
        assertTrue(prefs.contains("finger_remain_error_time"));

        // Clearing the account file is what counts as signed out here, so the next removal resets
        // the pay preferences.
        account.edit().clear().commit();
        app.sendBroadcast(removal);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("is_accept_pay_agreement", true));
        assertFalse(prefs.getBoolean("is_accept_pay_agreement_global", true));
        // The reset also writes pay_data_copy_key as true, even though the test never set it.
        assertTrue(prefs.getBoolean("pay_data_copy_key", false));
        assertFalse(prefs.contains("finger_remain_error_time"));
    }
}
