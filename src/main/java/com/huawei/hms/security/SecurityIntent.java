/*
 * Wraps an Intent with a random UUID token stored in a fixed extra, and registers the wrapper in
 * the SecurityIntentManager pool as soon as it is constructed. A receiver later passes an incoming
 * Intent to getAndRemove, which reads the token and returns the registered wrapper once, deleting
 * it. It returns null when the Intent or token is missing or the entry has expired. Entries expire
 * validPeriod seconds after creation, sixty by default.
 */
package com.huawei.hms.security;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.support.log.HMSLog;

import java.util.UUID;

public final class SecurityIntent {
    private static final String TAG = "SecurityIntent";

    private static final String EXTRA_TOKEN = "intent.extra.hms.security.INTENT_TOKEN";

    private static final int DEFAULT_VALID_PERIOD = 60;

    private final Intent intent;

    private final String token;

    private final long createTime;

    private int validPeriod;

    private Bundle mExtras;

    private SecurityIntent(Intent intent, int validPeriod) {
        this.intent = intent;
        token = UUID.randomUUID().toString();
        this.intent.putExtra(EXTRA_TOKEN, token);
        createTime = System.currentTimeMillis();
        this.validPeriod = validPeriod;
        SecurityIntentManager.add(this);
    }

    public static SecurityIntent newIntent() {
        return newIntent(DEFAULT_VALID_PERIOD);
    }

    public static SecurityIntent newIntent(int validPeriod) {
        return new SecurityIntent(new Intent(), validPeriod);
    }

    public static SecurityIntent fromIntent(Intent intent) {
        return new SecurityIntent(intent, DEFAULT_VALID_PERIOD);
    }

    public static boolean checkAndRemove(Intent intent) {
        return getAndRemove(intent) != null;
    }

    public static SecurityIntent getAndRemove(Intent intent) {
        if (intent == null) {
            return null;
        }
        String token = getToken(intent);
        if (token == null) {
            return null;
        }
        return SecurityIntentManager.getAndRemove(token);
    }

    /**
     * Changing the period after construction still affects expiry, because isExpired reads the
     * field on every pool sweep.
     */
    public final SecurityIntent setValidPeriod(int validPeriod) {
        this.validPeriod = validPeriod;
        return this;
    }

    public final Intent get() {
        return this.intent;
    }

    public final Bundle getExtraBundle() {
        if (mExtras == null) {
            mExtras = new Bundle();
        }
        return mExtras;
    }

    final String getToken() {
        return token;
    }

    final boolean isExpired() {
        // Elapsed time is truncated to whole seconds and must exceed the period: with 60, 60999 ms
        // is still valid and 61000 ms has expired.
        return (System.currentTimeMillis() - createTime) / 1000 > validPeriod;
    }

    private static String getToken(Intent intent) {
        String token = null;
        // Any exception while reading the extra is logged and treated as a missing token, so
        // getAndRemove returns null.
        try {
            token = intent.getStringExtra(EXTRA_TOKEN);
        } catch (Exception e) {
            HMSLog.e(TAG, "getToken catch Exception");
        }
        return token;
    }
}
