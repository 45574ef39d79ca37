/*
 * Stand-in for the wallet SDK's account manager (a sign-in service). The signed-in account comes
 * from one setting: the prefs file "hwpay_account" with "userId" and "serviceCountryCode".
 * Signed in means a non-empty userId. Observers hear of every change of that file and, once, when
 * they register.
 */
package com.huawei.wallet.logic.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.wallet.model.account.AccountInfo;
import com.huawei.wallet.system.context.AppContext;

import java.util.Observable;
import java.util.Observer;

public class AccountManager extends Observable {
    public static final String PREFS = "hwpay_account";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_COUNTRY = "serviceCountryCode";

    private static final AccountManager INSTANCE = new AccountManager();

    private final AccountInfo accountInfo = new AccountInfo();
    private SharedPreferences watched;
    private final SharedPreferences.OnSharedPreferenceChangeListener listener = (sp, key) -> {
        setChanged();
        notifyObservers(getAccountInfo());
    };

    protected AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public static boolean isChinaAccount() {
        return "CN".equals(getInstance().getAccountInfo().getServiceCountryCode());
    }

    public boolean hasLoginHWAccount(Context context) {
        SharedPreferences sp = prefs(context);
        return sp != null && !TextUtils.isEmpty(sp.getString(KEY_USER_ID, null));
    }

    /** The current account, never null (empty fields when signed out). */
    public synchronized AccountInfo getAccountInfo() {
        SharedPreferences sp = prefs(null);
        if (sp == null || TextUtils.isEmpty(sp.getString(KEY_USER_ID, null))) {
            accountInfo.clean();
        } else {
            accountInfo.set(sp.getString(KEY_USER_ID, null), sp.getString(KEY_COUNTRY, null));
        }
        return accountInfo;
    }

    /** The account of the given user if that user is signed in here, else an empty one. */
    public AccountInfo getOtherAccountInfo(String userId) {
        AccountInfo current = getAccountInfo();
        if (!TextUtils.isEmpty(userId) && userId.equals(current.getUserId())) {
            return new AccountInfo(current.getUserId(), current.getServiceCountryCode());
        }
        return new AccountInfo();
    }

    public void registerObserver(Observer observer) {
        addObserver(observer);
        observer.update(this, getAccountInfo());
    }

    private synchronized SharedPreferences prefs(Context context) {
        Context ctx = context != null ? context : AppContext.getInstance().getApplicationContext();
        if (ctx == null) {
            return null;
        }
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (sp != watched) {
            sp.registerOnSharedPreferenceChangeListener(listener);
            watched = sp;
        }
        return sp;
    }
}
