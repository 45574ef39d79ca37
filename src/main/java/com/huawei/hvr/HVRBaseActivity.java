/*
 * Base activity for full-screen prompt screens. onCreate hides the title, lets the window turn the
 * screen on and show over the lock screen, keeps it on and hides the navigation bar.
 * dispatchKeyEvent swallows Back, and subclasses override adaptHelmetRotation, which does nothing
 * here.
 */
package com.huawei.hvr;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class HVRBaseActivity extends Activity {
    protected static final float RIGHT_HELMET_ROTATION = 90;
    protected static final float LEFT_HELMET_ROTATION = 270;

    private static final String TAG = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before any setContentView call, so subclasses set their
        // layout only after calling super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A null event or the Back key is reported as consumed, so Back never reaches the default
        // handling that would close the activity.
        if (event == null || KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            Log.i(TAG, "dispatchKeyEvent KEYCODE_BACK");
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    protected void adaptHelmetRotation() {}
}
