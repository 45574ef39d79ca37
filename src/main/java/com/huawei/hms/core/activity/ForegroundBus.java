/*
 * Drives one foreground request through a fixed chain of checks before launching a target activity
 * from the jump activity. onJumpActivityCreate parses the request header from the intent, checks
 * the calling package and resolves an ActivityInfo config. It then posts messages to a handler
 * that runs the steps in order: fingerprint check, permission check, optional preprocessor,
 * activity launch. The asynchronous auth callbacks re-enter the chain by posting the next message.
 * A failure ends the jump activity through errorReturn with an error header; a success passes the
 * launched activity's result back through succeedReturn, with the measured UI time added.
 */
package com.huawei.hms.core.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hms.analytics.Tracker;
import com.huawei.hms.auth.message.AuthRespCallback;
import com.huawei.hms.core.common.kitfinder.KitMessageCenter;
import com.huawei.hms.core.common.message.RequestHeaderForJson;
import com.huawei.hms.core.common.message.ResponseHeaderForJson;
import com.huawei.hms.support.api.auth.AuthService;
import com.huawei.hms.support.api.entity.auth.AppFingerprint;
import com.huawei.hms.support.api.entity.auth.AuthResp;
import com.huawei.hms.support.api.entity.auth.CheckPermissionRequ;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 跳转总线业务逻辑实现
 *
 */
public class ForegroundBus implements JumpActivityDelegate {
    /**
     * 返回结果中携带UI耗时信息的字段
     */
    private final static String HMS_FOREGROUND_RES_UI = "HMS_FOREGROUND_RES_UI";

    /**
     * 返回结果中携带的响应头字段
     */
    public final static String HMS_FOREGROUND_RES_HEADER = "HMS_FOREGROUND_RES_HEADER";

    /**
     * 请求中携带的请求头字段，拉起业务Activity时透传并上报
     */
    public final static String HMS_FOREGROUND_REQ_HEADER = "HMS_FOREGROUND_REQ_HEADER";
    /**
     * Extra carrying the request body string, copied unchanged from the jump activity's intent
     * into the default service activity's intent.
     */
    public final static String HMS_FOREGROUND_REQ_BODY = "HMS_FOREGROUND_REQ_BODY";

    private static final String TAG = "ForegroundBus";
    /**
     * Request code used only for the default service activity; a result with this code is passed
     * straight back to the caller, while other codes go to the preprocessor.
     */
    private static final int REQUEST_SERVICE_ACTIVITY = 431057;

    /**
     * Handler message codes, one per step; each step posts the next code itself, so the steps run
     * one after another on the handler's thread in this order.
     */
    private static final int MSG_CHECK_FINGERPRINT = 1;
    private static final int MSG_CHECK_PERMISSION = 2;
    private static final int MSG_PREPROCESSOR = 3;
    private static final int MSG_START_ACTIVITY = 4;

    /**
     * 防止重复处理，使用static变量
     */
    private static final AtomicBoolean IS_PROCESSING = new AtomicBoolean();

    /**
     * 内置BusPreprocessor
     */
    private static final List<Preprocessor> PREPROCESSOR = new ArrayList<>(1);

    static {
        // 内置connect
        Preprocessor connectPreprocessor = new Preprocessor("com.huawei.hms.core.connect",
                null, true, "com.huawei.hms.core.activity.ConnectPreprocessor");
        // Built-in entries are matched by action before any package or kit lookup; this one has a
        // null permission, so the permission step is skipped, and it requires the fingerprint
        // check.
        PREPROCESSOR.add(connectPreprocessor);
    }

    /**
     * Shared kit lookup, used when the action does not resolve to exactly one activity in this
     * package, and to rewrite launch intents for kit activities.
     */
    protected final KitMessageCenter kitCenter = KitMessageCenter.getInstance();

    /**
     * ui 开始拉起客户activity的时间
     */
    private long startActivityTime = 0;
    /**
     * ui duration
     */
    private long serviceDuration = 0;

    /**
     * 请求数据
     */
    private RequestHeaderForJson requestHeader;
    /**
     * Config for the current request, filled by getActivityInfo; every handler step reads it, so
     * it must be set before the first message is posted.
     */
    private ActivityInfo activityInfo;
    /**
     * Kept after instantiation so that later activity results with request codes other than
     * REQUEST_SERVICE_ACTIVITY are routed to it.
     */
    private BusPreprocessor busPreprocessor;

    /**
     * Set on create and cleared on destroy; callbacks and posted runnables check it for null
     * because they can run after the activity is gone.
     */
    private Activity jumpActivity;

    /**
     * 进行异步处理，串行执行
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                switch (msg.what) {
                    case MSG_CHECK_FINGERPRINT:
                        handleFingerprintMsg();
                        break;
                    case MSG_CHECK_PERMISSION:
                        handlePermissionMsg();
                        break;
                    case MSG_PREPROCESSOR:
                        handlePreprocessorMsg();
                        break;
                    case MSG_START_ACTIVITY:
                        handleStartActivityMsg();
                        break;
                    default:
                        break;
                }
            } catch (ActivityNotFoundException | UnsatisfiedLinkError e) {
                // A missing target activity or a native library failure during a step lands here;
                // the busy flag is released before reporting, so the next request is not rejected
                // as still processing.
                HMSLog.e(TAG, "fail to start activity: " + e.getMessage());
                IS_PROCESSING.set(false);
                errorReturn(907135001, "fail to start activity");
            }
        }
    };

    /**
     * Holds the last Intent handed to setResult.
     */
    private Intent resultIntent;

    /**
     * No work is needed on resume; the chain is started once from onJumpActivityCreate.
     */
    @Override
    public void onJumpActivityResume(Activity jumpActivity) {
    }

    @Override
    public void onJumpActivityCreate(Activity jumpActivity) {
        HMSLog.i(TAG, "onJumpActivityCreate");

        this.jumpActivity = jumpActivity;

        // The busy flag is static, so it is shared by every instance in the process: a second
        // request arriving while one is in progress is rejected at once without taking the flag.
        if (IS_PROCESSING.get()) {
            errorReturn(907135001, "request is processing");
            return;
        }
        IS_PROCESSING.set(true);

        // The header JSON must parse and name an origin API; that API name is the action used to
        // look up the config below.
        String header = new SafeIntent(jumpActivity.getIntent()).getStringExtra(HMS_FOREGROUND_REQ_HEADER);
        requestHeader = new RequestHeaderForJson();

        if (!requestHeader.fromJson(header) || TextUtils.isEmpty(requestHeader.getOriginApiName())) {
            errorReturn(907135001, "request header is invalid");
            return;
        }

        // 1. 检测包名
        if (!checkPackageName(jumpActivity, requestHeader.getPackageName())) {
            errorReturn(907135000, "failed to check package name");
            return;
        }

        // 2. 根据原生api name, 匹配配置
        if (!getActivityInfo(jumpActivity, requestHeader)) {
            errorReturn(907135001, "action configure is invalid:" + requestHeader.getOriginApiName());
            return;
        }
        // 3. 校验签名
        handler.sendMessage(handler.obtainMessage(MSG_CHECK_FINGERPRINT));
    }

    @Override
    public void onJumpActivityDestroy(Activity jumpActivity) {
        HMSLog.i(TAG, "onJumpActivityDestroy");

        // only the request that took the busy flag clears it; a rejected one never set requestHeader
        if (requestHeader != null) {
            IS_PROCESSING.set(false);
        }
        this.jumpActivity = null;
    }

    @Override
    public boolean onJumpActivityResult(Activity jumpActivity, int requestCode, int resultCode, Intent data) {
        HMSLog.i(TAG, "onJumpActivityResult");
        // The response header, if any, is reported for whichever activity returned, before the
        // request code is examined.
        if (data != null && data.hasExtra(HMS_FOREGROUND_RES_HEADER)) {
            try {
                String resHeaderStr = data.getStringExtra(HMS_FOREGROUND_RES_HEADER);
                Tracker.getInstance().reportForeBus(resHeaderStr, "HMS_APK_CORE_START_KIT_ACTIVITY", "rsp");
            } catch (Exception e) {
                HMSLog.i(TAG, "Exception when calling 'data.getStringExtra'.");
            }
        }
        // 计算ui 的duration
        serviceDuration += (System.currentTimeMillis() - startActivityTime);
        // serviceDuration has just grown by the time since the last launch, e.g. launched at 1000
        // ms and returned at 2500 ms adds 1500. A result for the default service activity ends the
        // request and is passed through; any other request code belongs to a preprocessor-launched
        // activity.
        if (requestCode == REQUEST_SERVICE_ACTIVITY) {
            succeedReturn(jumpActivity, resultCode, data);
            return true;
        }

        // 对preprocessor的值进行处理
        if (busPreprocessor != null) {
            HMSLog.i(TAG, "preprocessor onJumpActivityResult");
            // The preprocessor decides whether it consumed the result; returning false lets
            // JumpActivity pass the result through and finish.
            return busPreprocessor.onActivityResult(jumpActivity, requestCode, resultCode, data);
        }
        // With no preprocessor and an unknown request code, false hands the result back to
        // JumpActivity's default handling.
        return false;
    }

    /**
     * Looks up the built-in list by exact action match; the resulting config has null package and
     * class names and takes permission, fingerprint flag and preprocessor from the entry, with
     * fromKit left false.
     */
    private boolean getInnerActivityInfo(String action) {
        for (Preprocessor preprocessor : PREPROCESSOR) {
            if (preprocessor.action.equals(action)) {
                activityInfo = new ActivityInfo(null, null);
                activityInfo.permission = preprocessor.permission;
                activityInfo.checkFingerprint = preprocessor.checkFingerprint;
                activityInfo.preprocessor = preprocessor.preprocessor;
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the config in three tiers: built-in entries, then activities in this package whose
     * intent filter matches the action, then the kit center when the package query does not give
     * exactly one match. Returns false only for a null header or an empty kit result.
     */
    private boolean getActivityInfo(Context context, RequestHeaderForJson requestHeaderForJson) {
        if (requestHeaderForJson == null) {
            return false;
        }

        String action = requestHeaderForJson.getOriginApiName();

        if (getInnerActivityInfo(action)) {
            return true;
        }

        List<ResolveInfo> infos;
        PackageManager packageManager = context.getPackageManager();

        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        infos = packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA);

        // Zero or several local matches both fall back to the kit lookup; e.g. two local
        // activities for the same action are set aside in favour of the kit center's list.
        if (infos == null || infos.size() != 1) {
            infos = kitCenter.getKitActivityInfo(requestHeaderForJson);
            if (infos.size() == 0) {
                HMSLog.e(TAG, "Failed to find action: " + action + " from KMS");
                return false;
            }
        }

        Bundle meta;
        // When several entries come back, each overwrites activityInfo, so the last one examined
        // wins; an entry without metadata stops the loop and keeps that entry's defaults
        // (fingerprint check on, no permission, no preprocessor).
        for (ResolveInfo resolveInfo : infos) {
            activityInfo = new ActivityInfo(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            meta = resolveInfo.activityInfo.metaData;
            if (meta == null || meta.keySet() == null) {
                break;
            }

            // 解析hms_permission, hms_verify_fingerprint, hms_preprocessor
            activityInfo.permission = getString(meta, ActivityInfo.KEY_PERMISSION);
            activityInfo.preprocessor = getString(meta, ActivityInfo.KEY_PREPROCESSOR);
            activityInfo.fromKit = meta.getBoolean(ActivityInfo.KEY_FROM_KIT, false);

            // The fingerprint flag is only overridden when the key is present, so a missing key
            // leaves the check enabled.
            if (meta.containsKey(ActivityInfo.KEY_FINGERPRINT)) {
                activityInfo.checkFingerprint = meta.getBoolean(ActivityInfo.KEY_FINGERPRINT);
            }
            HMSLog.i(TAG, "action config:" + activityInfo);
        }

        return true;
    }

    /**
     * Returns an empty string for an absent key, which the permission and preprocessor steps treat
     * the same as unset.
     */
    private String getString(Bundle meta, String key) {
        if (meta == null) {
            return null;
        }

        return meta.containsKey(key) ? meta.getString(key) : "";
    }

    /**
     * Builds the failure reply: a JSON response header with status code 1 and the given error code
     * and reason, stored under HMS_FOREGROUND_RES_HEADER.
     */
    private Intent getResponseIntent(int errorCode, String errorMessage) {
        Intent responseIntent = new Intent();

        ResponseHeaderForJson responseHeader = new ResponseHeaderForJson();
        responseHeader.setStatusCode(1);
        responseHeader.setErrorCode(errorCode);
        responseHeader.setErrorReason(errorMessage);
        responseIntent.putExtra(HMS_FOREGROUND_RES_HEADER, responseHeader.toJson());

        return responseIntent;
    }

    /**
     * 成功处理，数据透传
     */
    private void succeedReturn(Activity activity, int resultCode, Intent data) {
        if (activity == null) {
            HMSLog.i(TAG, "activity is null");
            return;
        }

        // If the activity is already finishing, its result is left untouched and it is not
        // finished again.
        if (activity.isFinishing()) {
            return;
        }

        if (data == null) {
            setResult(activity, resultCode, null);
        } else {
            setResult(activity, resultCode, data);
        }
        // The response header is reported after the result is set, under a different event name
        // from the one used in onJumpActivityResult.
        if (data != null && data.hasExtra(HMS_FOREGROUND_RES_HEADER)) {
            try {
                String resHeaderStr = data.getStringExtra(HMS_FOREGROUND_RES_HEADER);
                Tracker.getInstance().reportForeBus(resHeaderStr, "HMS_APK_CORE_ACTIVITY_STARTED", "rsp");
            } catch (Exception e) {
                HMSLog.i(TAG, "Exception when calling 'data.getStringExtra'.");
            }
        }
        HMSLog.i(TAG, "Call finish.");
        activity.finish();
    }

    /**
     * Sends the error code both as the activity result code and inside the response header, then
     * finishes; the work is posted to the UI thread, so it can be called from any of the callbacks
     * in this class.
     */
    private void errorReturn(final int code, final String message) {
        HMSLog.e(TAG, "errorReturn code:" + code + ", msg:" + message);

        // With no jump activity there is nowhere to deliver the error, so it is only logged.
        if (jumpActivity == null) {
            HMSLog.i(TAG, "jumpActivity is null");
            return;
        }

        jumpActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because onJumpActivityDestroy can clear the field before the
                // posted runnable runs.
                if (jumpActivity == null) {
                    HMSLog.e(TAG, "jumpActivity can not be null");
                    return;
                }

                setResult(jumpActivity, code, getResponseIntent(code, message));
                HMSLog.i(TAG, "Call finish.");
                jumpActivity.finish();
            }
        });
    }

    /**
     * Every result, success or failure, gets the UI timing extra; a null Intent is replaced so the
     * extra can be attached.
     */
    private void setResult(Activity activity, int resultCode, Intent data) {
        if (activity == null) {
            HMSLog.e(TAG, "activity can not be null");
            return;
        }

        if (data == null) {
            data = new Intent();
        }

        data.putExtra(HMS_FOREGROUND_RES_UI, getResponseUIInfo());
        resultIntent = data;
        activity.setResult(resultCode, data);
    }

    private String getResponseUIInfo() {
        // E.g. a total of 1520 ms gives {"uiDuration":1520}.
        String resUIInfo = "{\"uiDuration\":" + serviceDuration + "}";
        HMSLog.d(TAG, "ui info:" + resUIInfo);
        return resUIInfo;
    }

    /**
     * 检查当前处理的包名，与请求携带的包名是否相同
     *
     * @return true        包名一致
     * false       包名不一致
     */
    private boolean checkPackageName(Activity activity, String cpPackageName) {
        // getCallingPackage is null unless the activity was started for a result, so a plain start
        // fails this check; otherwise the caller must equal the package named in the request
        // header exactly.
        String callingPackage = activity.getCallingPackage();
        if (callingPackage == null) {
            HMSLog.e(TAG, "Failed to get calling package.");
            return false;
        }

        if (!callingPackage.equals(cpPackageName)) {
            HMSLog.e(TAG, "Different calling package: " + callingPackage + ", cpPackageName: " + cpPackageName);
            return false;
        }

        return true;
    }

    private void handleFingerprintMsg() {
        // The config decides whether the fingerprint step runs; when it is skipped the chain
        // continues straight to the permission step.
        if (activityInfo.checkFingerprint) {
            checkFingerprint(jumpActivity, requestHeader.getHostAppID(), requestHeader.getAppID(), requestHeader.getPackageName());
        } else {
            handler.sendMessage(handler.obtainMessage(MSG_CHECK_PERMISSION));
        }
    }

    private void checkFingerprint(Activity activity, String hostAppId, String appId, String packageName) {
        AppFingerprint appFingerprint = new AppFingerprint(hostAppId, packageName);
        // A sub-app id is sent only when a host app id is given and differs from the app id; e.g.
        // host A with app B sends B as sub-app, host A with app A sends none.
        if (!TextUtils.isEmpty(hostAppId) && !hostAppId.equals(appId)) {
            appFingerprint.setSubAppId(appId);
        }

        AuthService authService = new AuthService();
        authService.checkFingerprint(appFingerprint, new AuthRespCallback<AuthResp>() {
            @Override
            public void onResult(AuthResp resp) {
                HMSLog.i(TAG, "checkFingerprint rtnCode=" + resp.getRtnCode() + ", message=" + resp.getErrorReason());
                // A non-zero return code ends the request with that code and reason; zero resumes
                // the chain by posting the next step to the handler rather than running it inside
                // the callback.
                if (resp.getRtnCode() != 0) {
                    errorReturn(resp.getRtnCode(), resp.getErrorReason());
                    return;
                }

                handler.sendMessage(handler.obtainMessage(MSG_CHECK_PERMISSION));
            }
        });
    }

    private void handlePermissionMsg() {
        // A null or empty permission skips the permission service call.
        if (TextUtils.isEmpty(activityInfo.permission)) {
            handler.sendMessage(handler.obtainMessage(MSG_PREPROCESSOR));
        } else {
            checkPermission(jumpActivity);
        }
    }

    private void checkPermission(Activity activity) {
        // The permission is checked against the app id from the request header, not the host app
        // id.
        CheckPermissionRequ checkPermissionRequ = new CheckPermissionRequ(requestHeader.getAppID(), activityInfo.permission);
        AuthService authService = new AuthService();
        authService.checkPermission(checkPermissionRequ, new AuthRespCallback<AuthResp>() {
            @Override
            public void onResult(AuthResp resp) {
                HMSLog.i(TAG, "checkPermission rtnCode=" + resp.getRtnCode() + ", message=" + resp.getErrorReason());
                if (resp.getRtnCode() != 0) {
                    errorReturn(resp.getRtnCode(), resp.getErrorReason());
                    return;
                }

                handler.sendMessage(handler.obtainMessage(MSG_PREPROCESSOR));
            }
        });
    }

    /**
     * Instantiates the configured preprocessor by class name through its no-argument constructor
     * and hands it the original intent; the preprocessor then either asks for an activity launch
     * through onSuccess or ends the request through onComplete.
     */
    private void handlePreprocessorMsg() {
        if (TextUtils.isEmpty(activityInfo.preprocessor)) {
            handler.sendMessage(handler.obtainMessage(MSG_START_ACTIVITY));
            return;
        }

        try {
            Class preprocessorClass = Class.forName(activityInfo.preprocessor);
            if (preprocessorClass == null) {
                errorReturn(907135000, "failed to get preprocessor class: " + activityInfo.preprocessor);
                return;
            }
            Object object = preprocessorClass.newInstance();
            // A class that loads but does not implement BusPreprocessor is rejected with an error
            // instead of failing at the cast.
            if (!(object instanceof BusPreprocessor)) {
                errorReturn(907135001, "preprocessor not implement interface");
                return;
            }

            HMSLog.i(TAG, "find preprocessor and execute it: " + activityInfo.preprocessor);

            busPreprocessor = (BusPreprocessor) object;
            Intent intent = jumpActivity == null ? null : jumpActivity.getIntent();
            busPreprocessor.execute(jumpActivity, intent, new BusPreprocessor.Callback() {
                @Override
                public void onSuccess(int requestCode, Intent data) {
                    if (jumpActivity == null) {
                        HMSLog.e(TAG, "jumpActivity can not be null");
                        return;
                    }

                    // A null intent means launching the configured service activity with
                    // REQUEST_SERVICE_ACTIVITY; a returned intent is launched with the
                    // preprocessor's own request code, so its result comes back to the
                    // preprocessor unless that code equals REQUEST_SERVICE_ACTIVITY.
                    if (data == null) {
                        HMSLog.i(TAG, "preprocessor return null, launcher default activity");
                        startServiceActivity(jumpActivity);
                    } else {
                        HMSLog.i(TAG, "preprocessor return intent");
                        startActivityForResult(jumpActivity, data, requestCode);
                    }
                }

                @Override
                public void onComplete(int resultCode, Intent data) {
                    if (jumpActivity == null) {
                        HMSLog.e(TAG, "jumpActivity can not be null");
                        return;
                    }

                    // onComplete ends the request without launching anything, passing the
                    // preprocessor's result code and data through as success.
                    succeedReturn(jumpActivity, resultCode, data);
                }
            });
        } catch (ClassNotFoundException e) {
            errorReturn(907135001, "preprocessor " + e.getMessage());
        } catch (IllegalAccessException e) {
            errorReturn(907135001, "preprocessor " + e.getMessage());
        } catch (InstantiationException e) {
            errorReturn(907135001, "preprocessor " + e.getMessage());
        }
    }

    private void handleStartActivityMsg() {
        startServiceActivity(jumpActivity);
    }

    /**
     * Copies only the request header and body strings into a fresh explicit intent for the
     * configured class in this app's package; other extras of the original intent are not
     * forwarded.
     */
    private void startServiceActivity(Activity activity) {
        if(null==activity){
            HMSLog.e(TAG, "startServiceActivity fail, jumpActivity is null");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(HMS_FOREGROUND_REQ_HEADER, activity.getIntent().getStringExtra(HMS_FOREGROUND_REQ_HEADER));
        intent.putExtra(HMS_FOREGROUND_REQ_BODY, activity.getIntent().getStringExtra(HMS_FOREGROUND_REQ_BODY));
        intent.setClassName(activity, activityInfo.activityClassName);
        startActivityForResult(activity, intent, REQUEST_SERVICE_ACTIVITY);
    }

    private void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        if (intent == null) {
            HMSLog.e(TAG, "startActivityForResult fail, intent is null");
            return;
        }
        if (activity == null) {
            HMSLog.e(TAG, "startActivityForResult fail, activity is null");
            return;
        }
        // The request header is reported before every launch, whether the intent comes from
        // startServiceActivity or from a preprocessor.
        if (intent.hasExtra(HMS_FOREGROUND_REQ_HEADER)) {
            try {
                String reqHeaderStr = intent.getStringExtra(HMS_FOREGROUND_REQ_HEADER);
                Tracker.getInstance().reportForeBus(reqHeaderStr, "HMS_APK_CORE_START_KIT_ACTIVITY", "req");
            } catch (Exception e) {
                HMSLog.i(TAG, "Exception when calling 'data.getStringExtra'.");
            }
        }
        // The launch time is taken here so that onJumpActivityResult can add the elapsed time to
        // serviceDuration.
        startActivityTime = System.currentTimeMillis();
        // For kit activities the component is set to the kit's package and class, replacing any
        // component set earlier, and the kit center returns the intent actually launched; null
        // from it ends the request.
        if (activityInfo.fromKit) {
            intent.setClassName(activityInfo.packageName, activityInfo.activityClassName);
            intent = kitCenter.getFilter(intent, requestHeader);

            if (intent == null) {
                errorReturn(907135001, "Fail to get filter intent from KMS ");
                return;
            }
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Per-request config read from an activity's metadata keys; the defaults are no permission,
     * fingerprint check on, no preprocessor and not from a kit.
     */
    public static class ActivityInfo {
        public final static String KEY_PERMISSION = "hms_permission";
        public final static String KEY_FINGERPRINT = "hms_verify_fingerprint";
        public final static String KEY_PREPROCESSOR = "hms_preprocessor";
        public final static String KEY_FROM_KIT = "from_kit";

        private final String packageName;
        private final String activityClassName;
        private String permission;
        private boolean checkFingerprint;
        private String preprocessor;
        private boolean fromKit;

        ActivityInfo(String packageName, String activityClassName) {
            this.packageName = packageName;
            this.activityClassName = activityClassName;
            this.permission = "";
            this.checkFingerprint = true;
            this.preprocessor = "";
        }

        @Override
        public String toString() {
            return "activity:" + activityClassName
                    + ", permission=" + permission
                    + ", checkFingerprint=" + checkFingerprint
                    + ",preprocessor=" + preprocessor
                    + ",fromKit=" + fromKit;
        }
    }

    /**
     * Fixed config for a built-in action, copied into ActivityInfo by getInnerActivityInfo in
     * place of a metadata lookup.
     */
    static class Preprocessor {
        private final String action;
        private final String permission;
        private final boolean checkFingerprint;
        private final String preprocessor;

        public Preprocessor(String action, String permission, boolean checkFingerprint, String preprocessor) {
            this.action = action;
            this.permission = permission;
            this.checkFingerprint = checkFingerprint;
            this.preprocessor = preprocessor;
        }
    }
}
