package app.pay.internal;

import android.content.Context;

import com.huawei.wallet.utils.log.LogC;

/**
 * Upload response callback
 */
final class UploadCallback implements ResponseCallback {
    /** Context for the callback */
    final Context context;
    /** Version value stored on success */
    final int version;
    
    /**
     * Constructor for UploadCallback
     * @param context Application context
     * @param version Version value stored on success
     */
    UploadCallback(final Context context, final int version) {
        this.context = context;
        this.version = version;
    }
    
    @Override
    public void onResponse(final BaseResponse baseResponse) {
        QueryWalletResponse response = (QueryWalletResponse) baseResponse;
        if (response == null) {
            LogC.e("ClientInfoUtil", "queryWalletInfo callback, but result is error.", false);
            return;
        }
        String returnCode = response.getReturnCode();
        if ("0".equals(returnCode)) {
            LogC.i("success to upload police version.", false);
            WalletPrefs.getInstance(context).sp.edit().putInt("pay_agreement_upload_global_version", version).commit();
        } else {
            LogC.i("ClientInfoUtil", "fail to upload police version." + returnCode, false);
        }
    }
}
