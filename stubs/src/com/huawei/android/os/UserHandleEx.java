/*
 * Stand-in for the device maker's ROM class UserHandleEx: the user id that a uid belongs to.
 */
package com.huawei.android.os;

public class UserHandleEx {
    private static final int PER_USER_RANGE = 100000;

    public static int getUserId(int uid) {
        return uid / PER_USER_RANGE;
    }
}
