/*
 * Answers ContentProvider.call requests asking whether the stored privacy or analytics statement
 * version is older than the current target. The answer is an int under the "is_update" key of a
 * Bundle. It reads the same "privacy_sp" file that PrivacyUtil writes, in device-protected storage
 * on N and later, which can be read before the user unlocks. The query, insert, update, delete and
 * getType methods return null or 0.
 */
package com.huawei.hms.privacy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class PrivacyProvider extends ContentProvider {

    /**
     * Must equal PrivacyConstant.spName; otherwise this provider reads a different file from the
     * one PrivacyUtil writes.
     */
    private static final String HMS_SP_NAME = "privacy_sp";
    private static final String KEY = "is_update";
    private static final String HMS_IS_UPDATE = "hms_is_update";
    private static final String ANALYTICS_IS_UPDATE = "appanalytics_is_update";
    private static final int DEFAULT_VALUE = 0;

    private SharedPreferences mHmsSharedPreferences;
    private Context protectedContext;

    @Override
    public boolean onCreate() {
        // PrivacyUtil.getProtectedContext makes the same switch on N and later; if only one side
        // switched, the two would see different files.
        protectedContext = getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            protectedContext = protectedContext.createDeviceProtectedStorageContext();
        }
        mHmsSharedPreferences = protectedContext
                .getSharedPreferences(HMS_SP_NAME, Context.MODE_PRIVATE);
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // A null method returns null, while any unrecognised name returns is_update 0.
        if (method == null) {
            return null;
        }
        boolean isUpdate;
        if (method.equals(HMS_IS_UPDATE)) {
            int hmsPrivacyVersion = mHmsSharedPreferences
                    .getInt(PrivacyConstant.coreVersionKey, PrivacyConstant.defaultVersion);
            // A missing value reads as 0, which is below the target, so a statement never recorded
            // reports 1.
            isUpdate = PrivacyUtil.isCurrentVersionSmallNewest(hmsPrivacyVersion, "privacy");
        } else if (method.equals(ANALYTICS_IS_UPDATE)) {
            int hmsAnalyticsVersion = mHmsSharedPreferences
                    .getInt(PrivacyConstant.analyticsVersionKey, PrivacyConstant.defaultVersion);
            // Analytics also requires this app to hold WRITE_SECURE_SETTINGS; without it the
            // answer is 0, even for an old version.
            isUpdate = PrivacyUtil.isCurrentVersionSmallNewest(hmsAnalyticsVersion, "analytics")
                    && PrivacyUtil.hasPermission(getContext());
        } else {
            isUpdate = false;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY, isUpdate ? 1 : 0);
        return bundle;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
