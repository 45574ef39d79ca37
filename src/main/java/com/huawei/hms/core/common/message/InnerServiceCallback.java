/*
 * Receives the JSON reply of an inner auth call.
 */
package com.huawei.hms.core.common.message;

public interface InnerServiceCallback {
    void onResult(String result);
}
