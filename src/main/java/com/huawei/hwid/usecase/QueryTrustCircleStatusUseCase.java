/*
 * Queries the trust circle status for a user and reports the result to the handler given to the
 * constructor. QueryTrustCircleRequest is built from the five request values. TrustCircleCallback
 * forwards the bundle unchanged only when its "tcisAT" value is non-empty. A missing or empty
 * value, or any request error, is reported as error 48 "trust circle is not verified".
 */
package com.huawei.hwid.usecase;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.hwid.UseCase;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.network.request.BaseRequest;
import com.huawei.hwid.core.network.request.impl.QueryTrustCircleRequest;
import com.huawei.hwid.core.util.log.LogUtil;

public class QueryTrustCircleStatusUseCase extends UseCase {
    private CloudRequestHandler callback;
    private Context context;

    class TrustCircleCallback implements CloudRequestHandler {
        private TrustCircleCallback() {
        }

        public void onFinish(Bundle data) {
            LogUtil.info("QueryTrustCircleStatusUseCase", "QueryTrustCircleRequestHandler onFinish ", true);
            // A success response without a non-empty "tcisAT" is treated as a failure.
            if (TextUtils.isEmpty(data.getString("tcisAT"))) {
                QueryTrustCircleStatusUseCase.this.callback.onError(new ErrorStatus(48, "trust circle is not verified"));
            } else {
                QueryTrustCircleStatusUseCase.this.callback.onFinish(data);
            }
        }

        public void onError(ErrorStatus errorStatus) {
            LogUtil.info("QueryTrustCircleStatusUseCase", "QueryTrustCircleRequestHandler error ", true);
            // The incoming errorStatus is dropped, so the handler cannot tell a request failure
            // from an unverified circle.
            QueryTrustCircleStatusUseCase.this.callback.onError(new ErrorStatus(48, "trust circle is not verified"));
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
        private String accessToken;
        private String clientId;
        private String deviceId;
        private int siteId;
        private String userId;

        public RequestValues(String userId, String accessToken, String deviceId, String clientId, int siteId) {
            this.userId = userId;
            this.accessToken = accessToken;
            this.deviceId = deviceId;
            this.clientId = clientId;
            this.siteId = siteId;
        }

        /**
         * Reads fields in the same order writeToParcel writes them: four strings, then siteId as
         * an int. Reordering either side shifts every value.
         */
        protected RequestValues(Parcel in) {
            this.userId = in.readString();
            this.accessToken = in.readString();
            this.deviceId = in.readString();
            this.clientId = in.readString();
            this.siteId = in.readInt();
        }

        public final void writeToParcel(Parcel out, int flags) {
            out.writeString(this.userId);
            out.writeString(this.accessToken);
            out.writeString(this.deviceId);
            out.writeString(this.clientId);
            out.writeInt(this.siteId);
        }

        public final int describeContents() {
            return 0;
        }
    }

    public QueryTrustCircleStatusUseCase(Context context, CloudRequestHandler callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void executeUseCase(UseCase.RequestValues values) {
        executeRequest((RequestValues) values);
    }

    /**
     * Each call builds and runs a new request; no state is kept between calls beyond the handler.
     */
    protected void executeRequest(RequestValues requestValues) {
        LogUtil.info("QueryTrustCircleStatusUseCase", "QueryTrustCircleStatusUseCase", true);
        BaseRequest request = new QueryTrustCircleRequest(this.context, requestValues.userId, requestValues.accessToken, requestValues.deviceId, requestValues.clientId, requestValues.siteId);
        // Passes null for the account name argument, unlike GetUserInfoUseCase, which passes the
        // account's name.
        request.execute(this.context, request, null, new TrustCircleCallback());
    }
}
