package com.huawei.hwid.vermanager;

import android.content.Context;

public class VersionManagerHolder {
    public static VersionManagerHolder getInstance(Context context) {
        return null;
    }
}
