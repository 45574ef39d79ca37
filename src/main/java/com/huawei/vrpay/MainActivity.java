/*
 * The VR pay screen, opened through the PendingIntent that HuaweiPayService.pay hands out. It finds
 * the request cached under intent_request_appid and runs the pay stages through StoneBridge on a
 * worker: device checks, pay agreement (asked once), login, sites, merchant sign, wallet and
 * cashier, then (pay button) payment and result. It ends with setResult carrying returnCode,
 * returnDesc and requestId (RESULT_OK only when paid) and drops the cached request.
 */
package com.huawei.vrpay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.hmscore.R;
import com.huawei.pay.model.RequestInfo;
import com.huawei.pay.vrpay.stone.StoneBridge;
import com.huawei.wallet.utils.log.LogC;

import org.json.JSONException;
import org.json.JSONObject;

import app.pay.internal.InitCache;
import app.pay.internal.ThreadPools;
import internal.PayCodes;

/**
 * Every stage runs on a pool thread and calls the bridge synchronously; views change only through
 * runOnUiThread, and each stage either ends the flow through end or passes control to the next.
 */
public class MainActivity extends Activity {
    private static final String TAG = "VrPayMainActivity";

    /**
     * One shared bridge; sync passes appId so each command acts on this screen's request.
     */
    private final StoneBridge bridge = StoneBridge.getInstance();
    /**
     * Key of the cached request, and sent back as requestId in the result intent.
     */
    private String appId;
    private RequestInfo info;
    private TextView product;
    private TextView amount;
    private TextView message;
    private Button agree;
    private Button decline;
    private Button pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appId = getIntent().getStringExtra("intent_request_appid");
        info = InitCache.findRequestInfo(appId);
        // A missing extra or no cached request finishes at once with PARAM_ERROR, and the return
        // keeps the code below, which needs the layout, from running.
        if (info == null) {
            LogC.e(TAG, "no pay request for the id", false);
            finishWith(PayCodes.PARAM_ERROR, "unknown request");
            return;
        }
        setContentView(R.layout.hwpay_vr_main);
        product = findViewById(R.id.hwpay_vr_product);
        amount = findViewById(R.id.hwpay_vr_amount);
        message = findViewById(R.id.hwpay_vr_message);
        agree = findViewById(R.id.hwpay_vr_agree);
        decline = findViewById(R.id.hwpay_vr_decline);
        pay = findViewById(R.id.hwpay_vr_pay);
        // Shows the request's own name and amount until the cashier data replaces them in prepare.
        show(info.getRequestInfoProductName(), info.getAmount());
        agree.setText(com.huawei.paycommonbase.R.string.hwpay_agree);
        decline.setText(com.huawei.paycommonbase.R.string.hwpay_cancel);
        pay.setText(com.huawei.paycommonbase.R.string.hwpay_pay);
        agree.setOnClickListener(v -> answerAgreement(true));
        decline.setOnClickListener(v -> answerAgreement(false));
        // The button is disabled before the work is queued so a second tap cannot submit twice;
        // only the end of prepare enables it.
        pay.setOnClickListener(v -> {
            pay.setEnabled(false);
            work(this::payNow);
        });
        // First stage; everything else follows from checkDevice, directly or through the agreement
        // buttons.
        work(this::checkDevice);
    }

    private void show(String productName, String price) {
        product.setText(getString(com.huawei.paycommonbase.R.string.hwpay_pay_product_name,
                productName == null ? "" : productName));
        // A null name or price is shown as "".
        amount.setText(getString(com.huawei.paycommonbase.R.string.hwpay_amount, price == null ? "" : price));
    }

    /**
     * All stages share the executor, which keeps the synchronous bridge calls off the main thread.
     */
    private void work(Runnable step) {
        ThreadPools.getInstance().threadPoolExecutor.execute(step);
    }

    private String agreementKey() {
        // China-site pays and global pays keep separate acceptance flags.
        return info.isChinaSiteIdPay() ? "is_accept_pay_agreement" : "is_accept_pay_agreement_global";
    }

    private String sync(String key, String json) {
        return bridge.startCommandSync(key, json, appId);
    }

    /** Worker: root and permission checks, then the pay agreement (asked when not yet accepted). */
    private void checkDevice() {
        // Only the exact answer "true" means rooted; any other answer continues.
        if ("true".equals(bridge.startCommandSync("ACTION_CHECK_DEVICE_ROOT"))) {
            // The message is the resource text from the resource-loader command, "" when no such
            // resource exists.
            end(PayCodes.ROOTED, bridge.startCommandSync("ACTION_RESOURCE_LOADER", "hwvrpay_pay_root_tips"));
            return;
        }
        // Sends {"permission":"android.permission.INTERNET"}; any answer but "true" ends with
        // NO_SERVER.
        if (!"true".equals(bridge.startCommandSync("ACTION_REQUEST_PERMISSION",
                "{\"permission\":\"" + Manifest.permission.INTERNET + "\"}"))) {
            end(PayCodes.NO_SERVER, "no network permission");
            return;
        }
        info.setPayStage(RequestInfo.PAY_STAGE_LICENCE);
        // A stored "true" skips the question and goes straight to prepare.
        if ("true".equals(bridge.startCommandSync("ACTION_STORE", "{\"key\":\"" + agreementKey() + "\"}"))) {
            prepare();
            return;
        }
        // Otherwise the buttons appear and the flow waits until answerAgreement runs.
        runOnUiThread(() -> {
            message.setText(com.huawei.paycommonbase.R.string.hwpay_license_agree_tips);
            agree.setVisibility(View.VISIBLE);
            decline.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Runs on the UI thread from a click; both buttons are hidden first so only one answer is
     * taken.
     */
    private void answerAgreement(boolean accepted) {
        agree.setVisibility(View.GONE);
        decline.setVisibility(View.GONE);
        work(() -> {
            // The answer is stored either way, e.g.
            // {"key":"is_accept_pay_agreement","value":false} after a decline.
            bridge.startCommandSync("ACTION_STORE", "{\"key\":\"" + agreementKey() + "\",\"value\":" + accepted + "}");
            if (accepted) {
                prepare();
            } else {
                end(PayCodes.DECLINED, "pay agreement declined");
            }
        });
    }

    /** Worker: login, sites, merchant sign, config, wallet and cashier; then the pay button waits. */
    private void prepare() {
        info.setPayStage(RequestInfo.PAY_STAGE_LOGIN);
        // parse gives an empty object for an unparsable answer, so optBoolean is false and the
        // flow ends with LOGIN_REQUIRED.
        if (!parse(bridge.startCommandSync("ACTION_LOGIN_ACCOUNT")).optBoolean("loggedIn")) {
            end(PayCodes.LOGIN_REQUIRED, getString(com.huawei.paycommonbase.R.string.hwpay_login_first));
            return;
        }
        if (!"true".equals(sync("ACTION_MATCH_SERVICE_LAND", ""))) {
            end(PayCodes.LAND_MISMATCH, "account country does not fit the pay site");
            return;
        }
        // ACTION_GRS must answer exactly PayCodes.OK.
        if (!PayCodes.OK.equals(sync("ACTION_GRS", ""))) {
            end(PayCodes.NO_SERVER, "pay site unavailable");
            return;
        }
        info.setPayStage(RequestInfo.PAY_STAGE_SIGN);
        String sign = sync("ACTION_DEVELOP_SIGN", "");
        // The sign command's own answer becomes the result code.
        if (!PayCodes.OK.equals(sign)) {
            end(sign, "merchant sign refused");
            return;
        }
        // The answer is not read; the flow goes on whatever it returns.
        sync("ACTION_QUERY_CONFIG_DICT", "");
        info.setPayStage(RequestInfo.PAY_STAGE_PAYREADY);
        // A missing returnCode becomes "-1", which fails the check.
        String wallet = parse(sync("ACTION_QUERY_WALLET", "")).optString("returnCode", "-1");
        if (!PayCodes.OK.equals(wallet)) {
            end(wallet, "wallet unavailable");
            return;
        }
        LogC.i(TAG, "subscription " + sync("ACTION_QUERY_VR_SUBSCRIBE", ""), false);
        // Fields missing from the cashier data show as "", since optString defaults to "".
        JSONObject cashier = parse(sync("ACTION_GET_CASHIER_COUNTER_DATA", ""));
        runOnUiThread(() -> {
            show(cashier.optString("productName"), cashier.optString("amount"));
            pay.setEnabled(true);
        });
    }

    /** Worker: submit the payment and poll its result. */
    private void payNow() {
        // Each stage is set before its calls, so the BI report in end gives the stage that was
        // reached.
        info.setPayStage(RequestInfo.PAY_STAGE_PAYCONFIRM);
        JSONObject order = parse(sync("ACTION_PAY_INTERFACE", "{}"));
        // A missing returnCode becomes "-1" and the result query is skipped.
        String code = order.optString("returnCode", "-1");
        if (PayCodes.OK.equals(code)) {
            info.setPayStage(RequestInfo.PAY_STAGE_PAYAFTER);
            // The result query's raw answer becomes the final code.
            code = sync("ACTION_PAY_RESULT_QUERY", "");
        }
        end(code, PayCodes.OK.equals(code) ? "paid" : "not paid");
    }

    /** Worker: report the result and BI, end the session, hand the result back. */
    private void end(String code, String desc) {
        // The report's answer can change what is returned: finishWith takes its returnCode and
        // returnDesc when present, else the local code and desc.
        JSONObject result = parse(sync("ACTION_REPORT_RESULT", json("returnCode", code, "returnDesc", desc)));
        // Sends {"eventId":"vrpay_result","data":{"stage":<stage>,"returnCode":<code>}}.
        sync("ACTION_REPORT_BI", "{\"eventId\":\"vrpay_result\",\"data\":"
                + json("stage", info.getPayStage(), "returnCode", code) + "}");
        // The session is ended before the screen finishes.
        sync("ACTION_EXIT_PAY", "");
        runOnUiThread(() -> {
            // Uses the local code, not the reported one, to decide whether to show the failure
            // text.
            if (!PayCodes.OK.equals(code)) {
                message.setText(getString(com.huawei.paycommonbase.R.string.hwpay_pay_fail, desc));
            }
            finishWith(result.optString("returnCode", code), result.optString("returnDesc", desc));
        });
    }

    /**
     * RESULT_OK only when the final code equals PayCodes.OK; every other code, including a
     * report-changed one, gives RESULT_CANCELED.
     */
    private void finishWith(String code, String desc) {
        Intent data = new Intent().putExtra("returnCode", code).putExtra("returnDesc", desc)
                .putExtra("requestId", appId);
        setResult(PayCodes.OK.equals(code) ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    /**
     * Text that is not a JSON object gives an empty object, so callers' opt lookups fall back to
     * their defaults.
     */
    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * json("returnCode", c, "returnDesc", d) gives {"returnCode":c,"returnDesc":d}; on
     * JSONException the result is "{}".
     */
    private static String json(String k1, String v1, String k2, String v2) {
        try {
            return new JSONObject().put(k1, v1).put(k2, v2).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
