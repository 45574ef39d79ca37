/*
 * Holds one static destroy callback. addDestroyCallback replaces any earlier callback and
 * removeDestroyCallback clears it. onDestroy forwards to the current callback, or only logs when
 * none is set.
 */
package com.huawei.hvr;

import android.util.Log;

public class HvrProcessHolder {
    private static final String TAG = "HvrProcessHolder";

    public interface Callback {
        public void onDestroy();
    }

    private static Callback mCallback = null;

    public static void addDestroyCallback(Callback callback) {
        mCallback = callback;
    }

    public static void removeDestroyCallback() {
        mCallback = null;
    }

    public static void onDestroy() {
        if (mCallback == null) {
            Log.i(TAG, "mCallback is null, do nothing");
            return;
        }
        Log.i(TAG, "onDestroy callback");
        mCallback.onDestroy();
    }
}
