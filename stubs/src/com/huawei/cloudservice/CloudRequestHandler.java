// Stand-in for the cloud-service SDK's request callback: the answer of an account-server request.
package com.huawei.cloudservice;

import android.os.Bundle;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

public interface CloudRequestHandler {
    void onFinish(Bundle data);

    void onError(ErrorStatus errorStatus);
}
