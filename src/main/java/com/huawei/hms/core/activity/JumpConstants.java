package com.huawei.hms.core.activity;

/**
 * Activity跳转常量类
 *
 */
public interface JumpConstants {
    /**
     * JumpActivity 跳转 Activity 的类名
     */
    String JUMP_ACTIVITY_NAME = "com.huawei.hms.core.activity.JumpActivity";

    /**
     * 传递jumpDelegateName的key值
     */
    String EXTRA_DELEGATE_NAME = "intent.extra.hms.core.DELEGATE_NAME";

    /**
     * UI跳转 Activity 的类名
     */
    String UI_JUMP_ACTIVITY_NAME = "com.huawei.hms.core.activity.UiJumpActivity";
}
