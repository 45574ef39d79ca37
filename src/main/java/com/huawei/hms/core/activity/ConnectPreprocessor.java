/*
 * Implements BusPreprocessor without doing any work of its own.
 */
package com.huawei.hms.core.activity;

import android.app.Activity;
import android.content.Intent;

public class ConnectPreprocessor implements BusPreprocessor {
    @Override
    public void execute(Activity activity, Intent originIntent, Callback callback) {
        // Completes at once with request code -1 and a null Intent, and never calls onSuccess.
        callback.onComplete(-1, null);
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Returns false for every activity result.
        return false;
    }
}
