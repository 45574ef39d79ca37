/*
 * An activity that finishes itself inside onCreate, so it closes at once; each lifecycle step it
 * passes through, including finish, is only logged under TAG.
 */
package com.huawei.pay.ui;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.wallet.utils.log.LogC;

public class HuaweiPayActivity extends Activity {

    private static final String TAG = "HuaweiPayActivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogC.i(TAG, "onCreate", false);
        // Because finish is called during onCreate, Android skips onStart and onResume and goes
        // straight to onDestroy.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogC.i(TAG, "onResume", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogC.i(TAG, "onDestroy", false);
    }

    @Override
    public void finish() {
        super.finish();
        LogC.i(TAG, "finish", false);
    }
}
