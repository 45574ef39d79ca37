/*
 * Startup is a jump delegate that, as soon as the jump activity is created, posts a task that sets
 * RESULT_OK and finishes that activity. It claims every activity result and does nothing on resume
 * or destroy.
 */
package com.huawei.hms.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.huawei.hms.support.log.HMSLog;

/**
 * Delegate that sets an OK result and finishes the jump activity.
 *
 */
public class Startup implements JumpActivityDelegate {
    private static final String TAG = "Startup";

    @Override
    public void onJumpActivityCreate(final Activity activity) {
        setResultAndFinish(activity, Activity.RESULT_OK);
    }

    /**
     * Posting the task defers setResult and finish until after the current message, so onCreate
     * returns first. new Handler() binds to the calling thread's Looper, so this must run on a
     * thread that has one.
     */
    private static void setResultAndFinish(final Activity activity, final int result) {
        new Handler().post(new Runnable() {
            @Override
            public final void run() {
                activity.setResult(result);
                HMSLog.i(TAG, "Call finish.");
                activity.finish();
            }
        });
    }

    @Override
    public boolean onJumpActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Returning true tells UiJumpActivity.onActivityResult that the result is handled, so it
        // skips its own setResult and finish.
        return true;
    }

    @Override
    public void onJumpActivityResume(Activity activity) {
    }

    @Override
    public void onJumpActivityDestroy(Activity activity) {
    }
}
