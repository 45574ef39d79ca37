/*
 * ACTION_DEVELOP_SIGN: the pay server checks the merchant's sign; SignResponseCallback updates the
 * request (looked up by appPid). Answers "0" or the refusal code.
 */
package internal;

import com.huawei.pay.model.RequestInfo;

import app.pay.internal.DeveloperSignHelper;
import app.pay.internal.PayServerClient;
import app.pay.internal.SignRequestParams;
import app.pay.internal.SignResponseCallback;

public class DevelopSignCommand extends BridgeCommand {
    @Override
    public String executeCommandSync(String key, String jsonStr, String appId) {
        RequestInfo ri = request(appId);
        if (ri == null) {
            // A missing request answers PARAM_ERROR, unlike the plain "-1" of the base sync forms.
            return PayCodes.PARAM_ERROR;
        }
        // The one-element array lets the anonymous callback write the result. It starts as
        // NO_SERVER, so a response that calls neither callback answers that code.
        final String[] outcome = {PayCodes.NO_SERVER};
        SignRequestParams params = SignRequestParams.from(ri);
        // outcome is read right after onResponse returns, so only a callback made during that call
        // changes the answer.
        new SignResponseCallback(new DeveloperSignHelper(), params, appId, new DeveloperSignHelper.SignCallback() {
            @Override
            public void onSignFailed(String returnCode) {
                outcome[0] = returnCode;
            }

            @Override
            public void onSignSuccess() {
                outcome[0] = PayCodes.OK;
            }
        }).onResponse(PayServerClient.developerSign(ri.getPaySiteUrl(), params));
        return outcome[0];
    }
}
