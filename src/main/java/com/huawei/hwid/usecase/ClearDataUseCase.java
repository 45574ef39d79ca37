/*
 * When run, asks FileUtil to delete three stored items: "accounts.xml", "settings.properties" and
 * "HwAccount". RequestValues carries no data, so parceling it writes and reads nothing.
 * executeRequest never calls the use case callback after deleting.
 */
package com.huawei.hwid.usecase;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid.UseCase;
import com.huawei.hwid.core.util.FileUtil;

public class ClearDataUseCase extends UseCase {
    private Context context;

    public static final class RequestValues extends UseCase.RequestValues {
        public static final Parcelable.Creator<RequestValues> CREATOR = new Parcelable.Creator<RequestValues>() {
            public RequestValues createFromParcel(Parcel parcel) {
                return new RequestValues(parcel);
            }

            public RequestValues[] newArray(int i) {
                return new RequestValues[i];
            }
        };

        public RequestValues() {
        }

        protected RequestValues(Parcel in) {
        }

        public final void writeToParcel(Parcel dest, int flags) {
        }

        public final int describeContents() {
            return 0;
        }
    }

    public ClearDataUseCase(Context context) {
        this.context = context;
    }

    @Override
    public void executeUseCase(UseCase.RequestValues values) {
        // A RequestValues of another use case type makes this cast throw ClassCastException.
        executeRequest((RequestValues) values);
    }

    protected void executeRequest(RequestValues requestValues) {
        FileUtil.deleteFile(this.context, "accounts.xml");
        FileUtil.deleteFile(this.context, "settings.properties");
        FileUtil.deleteFile(this.context, "HwAccount");
    }
}
