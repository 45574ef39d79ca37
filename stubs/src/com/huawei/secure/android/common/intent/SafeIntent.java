/*
 * Stand-in for the secure-library SafeIntent: an Intent copy whose getters return the default
 * instead of throwing on bad extras (for example a Parcelable of an unknown class).
 */
package com.huawei.secure.android.common.intent;

import android.content.Intent;

public class SafeIntent extends Intent {
    public SafeIntent(Intent intent) {
        super(intent == null ? new Intent() : intent);
    }

    @Override
    public String getAction() {
        try {
            return super.getAction();
        } catch (RuntimeException e) {
            return "";
        }
    }

    @Override
    public String getDataString() {
        try {
            return super.getDataString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    @Override
    public String getStringExtra(String name) {
        try {
            return super.getStringExtra(name);
        } catch (RuntimeException e) {
            return "";
        }
    }

    @Override
    public boolean getBooleanExtra(String name, boolean defaultValue) {
        try {
            return super.getBooleanExtra(name, defaultValue);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    @Override
    public boolean hasExtra(String name) {
        try {
            return super.hasExtra(name);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
