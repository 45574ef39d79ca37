/*
 * Title-less activity that either shows a connecting screen or hands its lifecycle to a delegate
 * named in the launch intent. In connect mode it announces itself through the common notifier and
 * finishes when a connect notification arrives. In delegate mode it forwards create, resume,
 * destroy and activity results to the delegate, and passes a result through itself only when the
 * delegate does not claim it.
 */
package com.huawei.hms.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.huawei.hms.core.common.observer.CommonNotifierManager;
import com.huawei.hms.core.common.observer.IObserver;
import com.huawei.hms.support.api.entity.core.HMSConstant;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hmscore.R;
import com.huawei.secure.android.common.intent.SafeIntent;

public class JumpActivity extends Activity {

    private static final String TAG = "JumpActivity";
    private JumpActivityDelegate jumpActivityDelegate = null;
    /**
     * Finishes this activity when the connect notification arrives; registered only in connect
     * mode and unregistered in onDestroy.
     */
    private IObserver connectObserver = new IObserver() {
        @Override
        public void onDataChanged(int notifyId) {
            if (HMSConstant.Observer.CONNECT_OBSERVER == notifyId) {
                HMSLog.i(TAG, "----ConnectObserver");
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HMSLog.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Must run before any content view is set, which initialize does in connect mode.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (!initialize()) {
            // 初始化失败返回1
            setResult(1);
            HMSLog.i(TAG, "Call finish.");
            finish();
        }
    }

    @Override
    public void onResume() {
        HMSLog.i(TAG, "onResume");
        super.onResume();
        if (jumpActivityDelegate != null) {
            jumpActivityDelegate.onJumpActivityResume(this);
        }
    }

    @Override
    protected void onDestroy() {
        HMSLog.i(TAG, "onDestroy");
        CommonNotifierManager.getInstance().unRegisterObserver(connectObserver);
        super.onDestroy();
        // The delegate is told after the platform teardown; ForegroundBus uses this call to
        // release its busy flag.
        if (jumpActivityDelegate != null) {
            jumpActivityDelegate.onJumpActivityDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A delegate returning true takes ownership of the result, and nothing else is done here.
        if (jumpActivityDelegate != null && jumpActivityDelegate.onJumpActivityResult(this, requestCode, resultCode, data)) {
            return;
        }

        //处理中了是特殊流程，可能在preprocessor中自行调用的finish, 这是最后一步，所以需要判断
        if (!isFinishing()) {
            setResult(resultCode, data);
            HMSLog.i(TAG, "Call finish.");
            finish();
        }
    }

    @Override
    public void finish() {
        HMSLog.i(TAG, "Enter finish.");
        super.finish();
    }

    /**
     * 初始化，创建、初始化jumpActivityDelegate对象
     *
     * @return true 初始化成功，false 初始化失败
     */
    private boolean initialize() {
        SafeIntent safeIntent = new SafeIntent(getIntent());
        // Connect mode needs the extra present and true; it creates no delegate, so later
        // lifecycle calls skip delegation.
        if (safeIntent.hasExtra("FORE_CONNECT") && safeIntent.getBooleanExtra("FORE_CONNECT", false)) {
            setContentView(R.layout.hms_layout_foreground_connect_activity);
            CommonNotifierManager.getInstance().registerObserver(connectObserver);
            CommonNotifierManager.getInstance().notifyDataChanged(HMSConstant.Observer.FORE_ACTIVITY_OBSERVER);
        } else {
            final String delegateName;
            try {
                delegateName = safeIntent.getStringExtra(JumpConstants.EXTRA_DELEGATE_NAME);
            } catch (Exception e) {
                HMSLog.d(TAG, "Exception when calling 'intent.getStringExtra'.", e);
                return false;
            }

            if (TextUtils.isEmpty(delegateName)) {
                HMSLog.e(TAG, "Must not pass in a null or empty delegate.");
                return false;
            }

            // The name is resolved by the delegate center; an unknown name gives null and the
            // activity finishes with result 1.
            jumpActivityDelegate = JumpDelegateCenter.getInstance().newJumpActivityDelegate(delegateName);

            if (jumpActivityDelegate == null) {
                return false;
            }
            jumpActivityDelegate.onJumpActivityCreate(this);
        }

        return true;
    }
}
