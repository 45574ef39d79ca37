/*
 * Collects non-empty key/value pairs that FetchConfHandler merges into the config request headers.
 * toString renders the map through ContainerUtils.
 */
package com.huawei.hms.framework.network.restclient.conf;

import android.text.TextUtils;

import com.huawei.hms.framework.common.ContainerUtils;

import java.util.HashMap;
import java.util.Map;

public class VerifyParams {
    private static final String TAG = "VerifyParams";

    private Map<String, String> verifyParams = new HashMap<>(4);

    public Map<String, String> getVerifyParams() {
        return this.verifyParams;
    }

    public String toString() {
        return ContainerUtils.toString(this.verifyParams);
    }

    /**
     * A null or empty key or value drops the pair without notice. A repeated key replaces the
     * earlier value.
     */
    public void addVerifyParam(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        this.verifyParams.put(key, value);
    }
}
