/*
 * Stand-in for the device maker's ROM class UserManagerEx: hands out the user's info.
 */
package com.huawei.android.os;

import android.os.UserManager;

import com.huawei.android.content.pm.UserInfoEx;

public class UserManagerEx {
    public static UserInfoEx getUserInfoEx(UserManager userManager, int userId) {
        return userManager == null ? null : new UserInfoEx(userManager, userId);
    }
}
