/*
 * Reads the stored accounts from "accounts.xml" and hands them to the use case callback in a
 * Bundle under the key "account". executeUseCase casts the generic request to the nested
 * RequestValues, whose needBind flag is passed straight to the storage read. RequestValues is
 * Parcelable, and writes its single flag as one byte.
 */
package com.huawei.hwid.usecase;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid.UseCase;
import com.huawei.hwid.storage.account.AccountStorage;
import com.huawei.hwid.core.util.log.LogUtil;
import com.huawei.hwid.core.datatype.HwAccount;

import java.util.ArrayList;

public class ReadHwAccountUseCase extends UseCase {
    private Context context;

    public ReadHwAccountUseCase(Context context) {
        this.context = context;
    }

    @Override
    public void executeUseCase(UseCase.RequestValues requestValues) {
        // The cast throws ClassCastException if any other RequestValues subtype is passed in.
        readAccounts((RequestValues) requestValues);
    }

    protected void readAccounts(final RequestValues requestValues) {
        LogUtil.info("ReadHwAccountUseCase", "readHwAccount", true);
        ArrayList<HwAccount> accounts = AccountStorage.readAccounts("accounts.xml",
                context, requestValues.needBind);
        Bundle data = new Bundle();
        data.putParcelableArrayList("account", accounts);
        // No failure callback is made here; whatever list storage returned is reported as success
        // unchanged.
        getUseCaseCallback().onSuccess(data);
    }

    public static final class RequestValues extends UseCase.RequestValues {

        boolean needBind;

        public RequestValues(boolean needBind) {
            this.needBind = needBind;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // The flag is encoded as 1 or 0, and the Parcel constructor treats only 1 as true, so
            // writing and reading must stay in step.
            dest.writeByte((byte) (needBind ? 1 : 0));
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<RequestValues> CREATOR = new Parcelable.Creator<RequestValues>() {
            @Override
            public final RequestValues createFromParcel(Parcel in) {
                return new RequestValues(in);
            }

            @Override
            public final RequestValues[] newArray(int i) {
                return new RequestValues[i];
            }
        };

        protected RequestValues(Parcel in) {
            this.needBind = in.readByte() == 1;
        }
    }
}
