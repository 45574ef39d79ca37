/*
 * Callbacks that JumpActivity forwards from its lifecycle; onJumpActivityResult returns true when
 * the delegate has consumed the activity result.
 */
package com.huawei.hms.core.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity跳转处理的接口类
 *
 */
public interface JumpActivityDelegate {
    void onJumpActivityResume(Activity jumpActivity);

    void onJumpActivityCreate(Activity jumpActivity);

    void onJumpActivityDestroy(Activity jumpActivity);

    boolean onJumpActivityResult(Activity jumpActivity, int requestCode, int resultCode, Intent data);
}
