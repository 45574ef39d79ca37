/*
 * The privacy statement screen, opened at boot by PrivacyUtil.laucherStatement and from the
 * PrivacyNotice notification. Agree stores the agreed privacy version (and, where the app may write
 * secure settings, the analytics version and both statement settings, the analytics one from the
 * check box); Cancel leaves everything as it was. Both close the screen.
 */
package com.huawei.hms;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import com.huawei.hms.privacy.PrivacyConstant;
import com.huawei.hms.privacy.PrivacyUtil;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hmscore.R;

public class StatementActivity extends Activity {
    private static final String TAG = "StatementActivity";

    private CheckBox analytics;
    private boolean hasPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hms_statement_activity);
        hasPermission = PrivacyUtil.hasPermission(this);
        analytics = findViewById(R.id.hms_statement_analytics);
        analytics.setVisibility(hasPermission ? View.VISIBLE : View.GONE);
        findViewById(R.id.hms_statement_agree).setOnClickListener(v -> agree());
        findViewById(R.id.hms_statement_cancel).setOnClickListener(v -> finish());
    }

    private void agree() {
        HMSLog.i(TAG, "Statement agreed, analytics shown: " + hasPermission);
        PrivacyUtil.saveInfoToSp(PrivacyConstant.coreVersionKey, PrivacyConstant.hmsPrivacyVersion, this);
        if (hasPermission) {
            PrivacyUtil.saveInfoToSp(PrivacyConstant.analyticsVersionKey, PrivacyConstant.hmsAnalyticsVersion, this);
            Settings.Secure.putInt(getContentResolver(), PrivacyConstant.HMS_SATEMENT_KEY, 1);
            Settings.Secure.putInt(getContentResolver(), PrivacyConstant.ANALYTICS_SATEMENT_KEY,
                    analytics.isChecked() ? 1 : 0);
        }
        finish();
    }
}
