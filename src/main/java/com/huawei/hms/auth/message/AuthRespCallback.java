/*
 * Receives the answer of an AuthService call.
 */
package com.huawei.hms.auth.message;

import com.huawei.hms.support.api.entity.auth.BaseAuthResp;

public interface AuthRespCallback<T extends BaseAuthResp> {
    void onResult(T resp);
}
