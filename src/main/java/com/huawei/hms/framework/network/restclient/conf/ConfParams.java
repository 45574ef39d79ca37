/*
 * Bundles the config id, matcher params and verify params of one config request. ConfManager uses
 * its hash key as the prefix for stored metadata and to share one in-flight fetch per key. Only
 * the config id feeds that key, and matcher params appear only in toString.
 */
package com.huawei.hms.framework.network.restclient.conf;

import android.text.TextUtils;

/**
 * 配置获取请求参数封装类
 *
 */
public class ConfParams {
    /**
     * Config id
     */
    private String configID;

    /**
     * Matcher params
     *
     * @see MatcherParams
     */
    private MatcherParams matcherParams;

    /**
     * Verify params
     */
    private VerifyParams verifyParams;

    /**
     * Cache key of the config, defaults to the config id
     */
    private String hashKey;

    public ConfParams(String confID, MatcherParams matcherParams, VerifyParams verifyParams) {
        this.configID = confID;
        this.matcherParams = matcherParams;

        // A null argument takes the manager's shared default, which creates the singleton if
        // needed.
        if (verifyParams == null) {
            verifyParams = ConfManager.getInstance().getDefaultVerifyParams();
        }
        this.verifyParams = verifyParams;
    }

    /**
     * Leaves matcher and verify params null.
     */
    public ConfParams(String confID) {
        this.configID = confID;
    }

    public String getConfigID() {
        return configID;
    }

    public void setConfigID(String confID) {
        this.configID = confID;
    }

    public MatcherParams getMatcherParams() {
        return matcherParams;
    }

    public VerifyParams getVerifyParams() {
        return verifyParams;
    }

    public String getHashKey() {
        // The first non-empty value is kept, so a later setConfigID does not change the key; an
        // empty id is copied again on each call.
        if (TextUtils.isEmpty(hashKey)) {
            hashKey = configID;
        }
        return hashKey;
    }

    @Override
    public String toString() {
        // Formatted as "id#matchers" and used in ConfManager's log output.
        return configID + "#" + matcherParams;
    }
}
