/*
 * Client side of the security-intent calls of the inner service.
 */
package com.huawei.hms.core.common.message;

import android.content.Intent;

import com.huawei.hms.security.SecurityIntentCallback;

public interface InnerSecurityIntentService {
    void newIntent(int validPeriod, SecurityIntentCallback callback);

    void fromIntent(Intent intent, int validPeriod, SecurityIntentCallback callback);

    boolean checkAndRemove(Intent intent);

    void getAndRemove(Intent intent, SecurityIntentCallback callback);
}
