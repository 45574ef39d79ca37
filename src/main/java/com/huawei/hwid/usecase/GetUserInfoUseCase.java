/*
 * Fetches user info for the held account. When no cookie is cached for the account's user id, a
 * service token is obtained first. The final result and any errors go to the handler given to the
 * constructor. requestUserInfo reads the account name from getRequestValues(), so request values
 * must already be set on the use case when either path reaches it.
 */
package com.huawei.hwid.usecase;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.hwid.UseCase;
import com.huawei.hwid.cookie.CookieCache;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.network.request.BaseRequest;
import com.huawei.hwid.core.network.request.impl.GetUserInfoRequest;
import com.huawei.hwid.core.network.request.impl.ServiceTokenAuthRequest;
import com.huawei.hwid.core.util.log.LogUtil;

public class GetUserInfoUseCase extends UseCase {
    private CloudRequestHandler mCloudRequestHandler;
    private Context mContext;
    private HwAccount mHwAccount;

    /**
     * Bridges the token step to the user-info step: success chains on, and failures go to the
     * outer handler.
     */
    class TokenCallback implements CloudRequestHandler {
        private TokenCallback() {
        }

        public void onFinish(Bundle bundle) {
            // The token response bundle is ignored; success only triggers the user-info request.
            GetUserInfoUseCase.this.requestUserInfo();
        }

        public void onError(ErrorStatus errorStatus) {
            // A null status forwards nothing, so the outer handler then gets no callback at all.
            if (errorStatus != null) {
                int errorCode = errorStatus.getErrorCode();
                LogUtil.info("GetUserInfoUseCase", "service token error:" + errorCode, true);
                // These two codes are both replaced by error 4099 "token invalid". Every other
                // code reaches the handler unchanged.
                if (70002016 == errorCode || 70002015 == errorCode) {
                    GetUserInfoUseCase.this.mCloudRequestHandler.onError(new ErrorStatus(4099, "token invalid"));
                } else {
                    GetUserInfoUseCase.this.mCloudRequestHandler.onError(errorStatus);
                }
            }
        }
    }

    public static final class RequestValues extends UseCase.RequestValues {
        public static final Parcelable.Creator<RequestValues> CREATOR = new Parcelable.Creator<RequestValues>() {
            public RequestValues createFromParcel(Parcel parcel) {
                return new RequestValues(parcel);
            }

            public RequestValues[] newArray(int i) {
                return new RequestValues[i];
            }
        };
        private String mAccountName;

        public RequestValues(String accountName) {
            this.mAccountName = accountName;
        }

        protected RequestValues(Parcel in) {
            // Reads the single string that writeToParcel writes.
            this.mAccountName = in.readString();
        }

        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mAccountName);
        }

        public final int describeContents() {
            return 0;
        }
    }

    public GetUserInfoUseCase(Context context, HwAccount hwAccount, CloudRequestHandler cloudRequestHandler) {
        this.mContext = context;
        this.mHwAccount = hwAccount;
        this.mCloudRequestHandler = cloudRequestHandler;
    }

    @Override
    public void executeUseCase(UseCase.RequestValues values) {
        executeRequest((RequestValues) values);
    }

    protected void executeRequest(RequestValues requestValues) {
        LogUtil.info("GetUserInfoUseCase", "GetUserInfoUseCase", true);
        if (this.mHwAccount != null) {
            String serCookie = CookieCache.getInstance(this.mContext).getCookie(this.mHwAccount.getUserId());
            // An empty or null cookie sends the flow through the token request, which calls
            // requestUserInfo itself on success.
            if (TextUtils.isEmpty(serCookie)) {
                LogUtil.info("GetUserInfoUseCase", "memery has no cookie,need stauth", true);
                requestServiceToken();
                return;
            }
            requestUserInfo();
            return;
        }
        LogUtil.info("GetUserInfoUseCase", "mHwAccount is null", true);
        // Without an account, no request is made and the handler gets BaseRequest.ERROR_NETWORK.
        this.mCloudRequestHandler.onError(new ErrorStatus(BaseRequest.ERROR_NETWORK, "mHwAccount is null"));
    }

    private void requestServiceToken() {
        BaseRequest loginStepUseToken = new ServiceTokenAuthRequest(this.mContext, this.mHwAccount.getServiceToken(), this.mHwAccount.getDeviceId(), this.mHwAccount.getSiteId(), this.mHwAccount.getDeviceType(), this.mHwAccount.getAppId());
        loginStepUseToken.execute(this.mContext, loginStepUseToken, this.mHwAccount.getAccountName(), new TokenCallback());
    }

    private void requestUserInfo() {
        // The name inside the request comes from the request values, while the name given to
        // execute comes from mHwAccount, so the two can differ.
        BaseRequest getUserInfoStep = new GetUserInfoRequest(this.mContext, this.mHwAccount.getUserId(), ((RequestValues) getRequestValues()).mAccountName, null, this.mHwAccount.getSiteId());
        getUserInfoStep.execute(this.mContext, getUserInfoStep, this.mHwAccount.getAccountName(), this.mCloudRequestHandler);
    }
}
