/*
 * Answers ContentProvider.call requests about the analytics privacy menu. It reports whether the
 * menu may show or be searched and the current switch state, and it writes the switch when it
 * changes. Each method name is paired with a caller check, either a class name in extras or a
 * category string; an empty category or an unmatched check returns null. The switch is the
 * "hw_app_analytics_state" secure setting, the key that PrivacyConstant.ANALYTICS_SATEMENT_KEY
 * also names.
 */
package com.huawei.hms.privacy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.pay.internal.LocaleUtil;

/**
 * Settings Search for StatisticsAndAnalyticsPrivacyActivity
 *
 */

public class StatisticsAndAnalyticsProvider extends ContentProvider {
    private static final String TAG = "SettingsSearchProvider";
    private static final String CHECK_SUPPORT_METHOD = "checkMenuIsSupportToShow";
    private static final String CHECK_SEARCH_SUPPORT_METHOD = "checkResIsSupportToSearch";
    private static final String CHECK_ON_SWITCH_CHANGE_METHOD = "onSwitchChange";

    /* This key is to judging the menu or switch is support to show */
    private static final String IS_SUPPORT = "IS_SUPPORT";
    /* This key is to judging the switch is checked or not */
    private static final String SWITCH_IS_CHECKED = "SWITCH_IS_CHECKED";
    /* This is a callBack key for updating the value */
    private static final String SWITCH_CHANGE_RESULT = "SWITCH_CHANGE_RESULT";

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String category, @Nullable Bundle extras) {
        // An empty category rejects every method, including those that check the class name in
        // extras rather than the category.
        if (TextUtils.isEmpty(category)) {
            return null;
        }

        if (CHECK_SEARCH_SUPPORT_METHOD.equals(method)) {
            // Only calls that name the analytics privacy activity class in extras get an answer;
            // any other call falls through to null.
            if (checkClassName(extras)) {
                final Bundle bundle = new Bundle();
                bundle.putBoolean(IS_SUPPORT, checkResIsSupportToSearch());
                return bundle;
            }
        } else if (CHECK_SUPPORT_METHOD.equals(method)) {
            // The menu check is keyed on the category string, not on extras.
            if (isStatisticsProvider(category)) {
                final Bundle bundle = new Bundle();
                bundle.putBoolean(IS_SUPPORT, checkMenuIsSupportToShow());
                bundle.putBoolean(SWITCH_IS_CHECKED, checkSwitchIsChecked());
                return bundle;
            }
        } else if (CHECK_ON_SWITCH_CHANGE_METHOD.equals(method)) {
            if (checkClassName(extras)) {
                final Bundle bundle = new Bundle();
                bundle.putBoolean(SWITCH_CHANGE_RESULT, onSwitchStatusChanged(extras));
                return bundle;
            }
        }
        return null;
    }

    private boolean checkClassName(Bundle extras) {
        if (extras == null) {
            return false;
        }
        // A missing className defaults to "", which never matches.
        String className = extras.getString("className", "");
        return TextUtils.equals(className,
                "com.huawei.hms.core.oobe.StatisticsAndAnalyticsPrivacyActivity");
    }

    private boolean isStatisticsProvider(String category) {
        return TextUtils.equals(category, "com.huawei.hms.category.StatisticsAndAnalyticsPrivacy");
    }

    private boolean onSwitchStatusChanged(Bundle extras) {
        // A missing switch key returns false here, rather than letting getBoolean default to false
        // and write 0, which would turn analytics off.
        if (extras == null || !extras.containsKey(SWITCH_IS_CHECKED)) {
            return false;
        }
        try {
            boolean isChecked = extras.getBoolean(SWITCH_IS_CHECKED);
            // Writing Settings.Secure needs WRITE_SECURE_SETTINGS; without it, SecurityException
            // is caught and false is returned, so the caller learns the change did not apply.
            Settings.Secure.putInt(
                    getContext().getContentResolver(),
                    "hw_app_analytics_state",
                    isChecked ? 1 : 0);
            return true;
        } catch (BadParcelableException e) {
            Log.e(TAG, "bad parcelableException");
        } catch (SecurityException e) {
            Log.e(TAG, "bad SecurityException");
        }
        return false;
    }

    private boolean checkSwitchIsChecked() {
        // A missing setting reads as 0 and is reported as off; only exactly 1 counts as on.
        // PrivacyUtil.getSetting uses a default of 2 for the same key.
        int statusValues = Settings.Secure.getInt(getContext().getContentResolver(), "hw_app_analytics_state", 0);
        Log.d(TAG, " statusValues = " + statusValues);
        return statusValues == 1;
    }

    /**
     * Search support follows the same rule as menu display.
     */
    private boolean checkResIsSupportToSearch() {
        return checkMenuIsSupportToShow();
    }

    private boolean checkMenuIsSupportToShow() {
        // Shown only when the region is not CN and this app holds WRITE_SECURE_SETTINGS, the
        // permission that the switch write in onSwitchStatusChanged needs.
        return !("CN".equalsIgnoreCase(LocaleUtil.getRegionCode())) && PrivacyUtil.hasPermission(getContext());
    }

    @Override
    public final boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public final Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                              @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public final String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public final Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public final int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
