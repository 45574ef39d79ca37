/*
 * Handles the account-removal broadcast. It polls the account manager up to twenty times, ten
 * milliseconds apart, until no account is reported as logged in. It then resets the stored
 * pay-agreement and related preferences and empties the cached account info. If an account still
 * shows as logged in after the wait, nothing is cleared.
 */
package com.huawei.pay.receiver;

import android.content.Context;
import android.content.Intent;

import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.wallet.logic.account.AccountManager;
import com.huawei.wallet.utils.log.LogC;

import app.pay.internal.WalletPrefs;

/**
 * Clears pay related preferences and cached account info when the Huawei account is removed.
 */
public class AccountRemoveReceiver extends SafeBroadcastReceiver {

    @Override
    public void onReceiveMsg(final Context context, final Intent intent) {
        LogC.i("AccountRemoveReceiver", "AccountRemoveReceiver onReceive", false);

        // The action is read through SafeIntent, and any other action falls through with no
        // effect.
        if ("com.huawei.hwid.ACTION_REMOVE_ACCOUNT".equals(new SafeIntent(intent).getAction())) {
            boolean isLoginHwAccount = AccountManager.getInstance().hasLoginHWAccount(context);
            // The counter bounds the wait to at most 20 sleeps of 10 ms, roughly 200 ms plus the
            // time spent on the checks.
            int i = 0;

            // wait briefly until the account is reported as logged out
            while (isLoginHwAccount && (i < 20)) {
                i++;
                LogC.i("AccountRemoveReceiver", "AccountLogoutReceiver i = " + i, false);

                try {
                    Thread.sleep(10);
                } catch (final InterruptedException e) {
                    // An interruption only cuts that one sleep short, and the loop keeps counting
                    // toward its limit of twenty.
                    LogC.w("AccountRemoveReceiver", "InterruptedException:", false);
                }
                isLoginHwAccount = AccountManager.getInstance().hasLoginHWAccount(context);
            }

            // The state is queried again instead of reusing isLoginHwAccount, so an account still
            // logged in when the loop gives up leaves all preferences untouched.
            if (!AccountManager.getInstance().hasLoginHWAccount(context)) {
                LogC.i("AccountRemoveReceiver", "deal account remove ", false);

                // Each key is written and committed on its own, synchronously, before the next.
                // The two agreement flags become false, pay_data_copy_key becomes true, and the
                // last three keys are removed outright.
                WalletPrefs.getInstance(context).sp.edit()
                        .putBoolean("is_accept_pay_agreement", false)
                        .commit();
                WalletPrefs.getInstance(context).sp.edit()
                        .putBoolean("is_accept_pay_agreement_global", false)
                        .commit();
                WalletPrefs.getInstance(context).sp.edit()
                        .putBoolean("pay_data_copy_key", true)
                        .commit();
                WalletPrefs.getInstance(context).sp.edit()
                        .remove("is_know_alipay_withhold_agreement")
                        .commit();
                WalletPrefs.getInstance(context).sp.edit()
                        .remove("is_first_remind_alipay_withhold_agreement")
                        .commit();
                WalletPrefs.getInstance(context).sp.edit()
                        .remove("finger_remain_error_time")
                        .commit();
                // The head bitmap is dropped before clean() runs on the same cached account info
                // object.
                AccountManager.getInstance().getAccountInfo().setHeadBitmap(null);
                AccountManager.getInstance().getAccountInfo().clean();
            }
        }
    }
}
