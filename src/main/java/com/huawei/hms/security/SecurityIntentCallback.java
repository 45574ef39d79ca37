/*
 * Receives a result code and Intent from asynchronous security-intent requests.
 */
package com.huawei.hms.security;

import android.content.Intent;

public interface SecurityIntentCallback {
    void onResult(int resultCode, Intent intent);
}
