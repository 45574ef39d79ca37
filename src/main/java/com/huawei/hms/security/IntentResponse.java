/*
 * Builds a pair of Intents for a response. The inner Intent is registered with a fresh security
 * token, and the outer one is a clone of it addressed to a fixed package and the given class. Both
 * constructors register the inner Intent through SecurityIntent, mark it as coming from the SDK,
 * then clone it. The outer copy can be wrapped as an IntentResp for transport.
 */
package com.huawei.hms.security;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.InnerUtil;

public class IntentResponse {

    private Intent outerIntent;

    private Intent innerIntent;

    public IntentResponse(String responseClassName) {
        innerIntent = SecurityIntent.newIntent().get();
        InnerUtil.setFromHMSSdk(innerIntent);
        // The clone carries the same token extra, so the outer Intent can be matched against the
        // pool entry that the inner one created.
        Object iCloned = innerIntent.clone();
        if (iCloned instanceof Intent) {
            this.outerIntent = (Intent) iCloned;
            this.outerIntent.setClassName("com.huawei.hwid", responseClassName);
            HMSLog.i("IntentResponse", "ComponentName is :" + outerIntent.getComponent());
        }
    }

    public IntentResponse(Intent intent, String responseClassName) {
        innerIntent = SecurityIntent.fromIntent(intent).get();
        InnerUtil.setFromHMSSdk(innerIntent);
        Object iCloned = innerIntent.clone();
        if (iCloned instanceof Intent) {
            this.outerIntent = (Intent) iCloned;
            this.outerIntent.setClassName("com.huawei.hwid", responseClassName);
            HMSLog.i("IntentResponse", "ComponentName is :" + outerIntent.getComponent());
        }
    }

    public Intent getOutIntent() {
        return outerIntent;
    }

    public IntentResp getIntentResp() {
        IntentResp resp = new IntentResp();
        resp.setIntent(outerIntent);
        return resp;
    }

    /**
     * Extras go only into the inner Intent; the outer one was cloned in the constructor, so it
     * does not pick them up.
     */
    public void addExtras(Bundle extras) {
        if (extras != null) {
            innerIntent.putExtras(extras);
        }
    }
}
