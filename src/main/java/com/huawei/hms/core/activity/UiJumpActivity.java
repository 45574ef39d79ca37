/*
 * This transparent activity reads a delegate name from its launch intent and asks
 * JumpDelegateCenter for a new delegate of that name. It then forwards create, resume,
 * activity-result and destroy events to that delegate. If no delegate can be made, it finishes at
 * once with RESULT_FIRST_USER. When the delegate does not claim an activity result, the activity
 * passes the result code and data back to its caller and finishes. For the ForegroundBus delegate
 * only, the request and response header extras are reported to Tracker.
 */
package com.huawei.hms.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.hms.analytics.Tracker;
import com.huawei.hms.android.HwBuildEx;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Transparent activity that hands control to a named jump delegate.
 *
 */
public class UiJumpActivity extends Activity {
    private static final String TAG = "UiJumpActivity";

    private static final String HMS_FOREGROUND_REQ_HEADER = "HMS_FOREGROUND_REQ_HEADER";
    private static final String HMS_FOREGROUND_RES_HEADER = "HMS_FOREGROUND_RES_HEADER";
    /**
     * This must equal the key under which JumpDelegateCenter registers ForegroundBus, because
     * header reporting is keyed on this exact string.
     */
    private static final String FORE_BUS_DELEGATE_VALUE = "com.huawei.hms.core.activity.ForegroundBus";

    /**
     * It is assigned in initialize and cleared in onDestroy. It can stay null when initialize
     * fails, so every lifecycle callback checks it first.
     */
    private JumpActivityDelegate mJumpActivityDelegate = null;
    private String delegateName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before any content is set, so this runs before the
        // delegate can touch the window.
        requestActivityTransparent(this);

        // RESULT_FIRST_USER tells the caller that no delegate ran. Causes include a missing or
        // unreadable name, an unregistered name, or a class that could not be instantiated.
        if (!initialize()) {
            setResult(Activity.RESULT_FIRST_USER);
            HMSLog.i(TAG, "Call finish.");
            finish();
        }
    }

    @Override
    public void onResume() {
        HMSLog.i(TAG, "onResume");
        super.onResume();

        if (mJumpActivityDelegate != null) {
            mJumpActivityDelegate.onJumpActivityResume(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mJumpActivityDelegate != null) {
            mJumpActivityDelegate.onJumpActivityDestroy(this);
            // Dropping the reference after onJumpActivityDestroy keeps any later callback from
            // reaching a delegate that has already been torn down.
            mJumpActivityDelegate = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mJumpActivityDelegate != null) {
            // A true return means the delegate owns the outcome, as Startup does, so the default
            // forwarding below is skipped entirely.
            if (mJumpActivityDelegate.onJumpActivityResult(this, requestCode, resultCode, data)) {
                return;
            }
        }

        // Once the activity is finishing, a result set earlier, for example by a delegate, is left
        // as it is and not overwritten.
        if (!isFinishing()) {
            if (FORE_BUS_DELEGATE_VALUE.equals(delegateName) && data != null) {
                if (data.hasExtra(HMS_FOREGROUND_RES_HEADER)) {
                    try {
                        String jsonHeader = data.getStringExtra(HMS_FOREGROUND_RES_HEADER);
                        // The response header is reported before the result is forwarded. Any
                        // exception is logged and swallowed so that setResult and finish still
                        // run.
                        Tracker.getInstance().reportForeBus(jsonHeader, "HMS_APK_CORE_ACTIVITY_STARTED",
                            "rsp");
                    } catch (Exception e) {
                        HMSLog.i(TAG, "Exception when calling 'data.getStringExtra'.");
                    }
                }
            }

            // The caller receives the inner activity's result code and data unchanged.
            setResult(resultCode, data);
            HMSLog.i(TAG, "Call finish.");
            finish();
        }
    }

    @Override
    public void finish() {
        HMSLog.i(TAG, "Enter finish.");
        super.finish();
    }

    private boolean initialize() {
        Intent intent = new SafeIntent(getIntent());

        try {
            delegateName = intent.getStringExtra(JumpConstants.EXTRA_DELEGATE_NAME);
        } catch (Exception e) {
            HMSLog.d(TAG, "Exception when calling 'intent.getStringExtra'.", e);
            // A failure while reading the delegate-name extra is treated like a missing name:
            // initialize returns false and onCreate finishes the activity.
            return false;
        }

        if (TextUtils.isEmpty(delegateName)) {
            HMSLog.e(TAG, "Must not pass in a null or empty delegate.");
            return false;
        }

        // newJumpActivityDelegate returns null when the name is not registered or the class cannot
        // be instantiated, and both cases end the activity.
        mJumpActivityDelegate = JumpDelegateCenter.getInstance().newJumpActivityDelegate(delegateName);
        if (mJumpActivityDelegate == null) {
            return false;
        }

        if (delegateName.equals(FORE_BUS_DELEGATE_VALUE)) {
            if (intent.hasExtra(HMS_FOREGROUND_REQ_HEADER)) {
                try {
                    String foregroundHeader = intent.getStringExtra(HMS_FOREGROUND_REQ_HEADER);
                    // The request header is reported before the delegate starts. A failure here is
                    // only logged and never stops onJumpActivityCreate from running.
                    Tracker.getInstance().reportForeBus(foregroundHeader,
                        "HMS_APK_CORE_ACTIVITY_STARTED", "req");
                } catch (Exception e) {
                    HMSLog.i(TAG, "Exception when calling 'data.getStringExtra'.");
                }
            }
        }
        // The delegate is started last, after the delegate state and name are in place. Returning
        // true leaves the activity open for the delegate to finish.
        mJumpActivityDelegate.onJumpActivityCreate(this);

        return true;
    }

    // Set activity transparent
    private static void requestActivityTransparent(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Translucent status and floating are applied only when HwBuildEx.VERSION.EMUI_SDK_INT is
        // at least 9. Below that, only the title bar is removed.
        if (HwBuildEx.VERSION.EMUI_SDK_INT >= 9) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 0x04000000
            setHwFloating(window, true);
        }
    }

    private static void setHwFloating(Window window, boolean isFloat) {
        try {
            // setHwFloating is looked up by reflection on the window's runtime class. If it is
            // absent or throws, the error is logged and the window keeps its current settings.
            Method method = window.getClass().getMethod("setHwFloating", boolean.class);
            method.invoke(window, isFloat);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
            | InvocationTargetException e) {
            HMSLog.e(TAG, "Failed to call Window.setHwFloating().", e);
        }
    }
}
