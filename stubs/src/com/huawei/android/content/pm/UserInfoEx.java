/*
 * Stand-in for the device maker's ROM class UserInfoEx: whether a user is a managed (work) profile,
 * as the platform UserManager tells it.
 */
package com.huawei.android.content.pm;

import android.os.UserManager;

public class UserInfoEx {
    private final UserManager userManager;
    private final int userId;

    public UserInfoEx(UserManager userManager, int userId) {
        this.userManager = userManager;
        this.userId = userId;
    }

    public boolean isManagedProfile() {
        return userManager.isManagedProfile(userId);
    }
}
