/*
 * Defines a step that preprocesses an Activity's incoming Intent. execute reports back through
 * Callback with a request code and an Intent, and onActivityResult returns a boolean for each
 * result.
 */
package com.huawei.hms.core.activity;

import android.app.Activity;
import android.content.Intent;

public interface BusPreprocessor {
    void execute(Activity activity, Intent originIntent, Callback callback);

    boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    interface Callback {
        void onSuccess(int requestCode, Intent intent);

        void onComplete(int requestCode, Intent intent);
    }
}
