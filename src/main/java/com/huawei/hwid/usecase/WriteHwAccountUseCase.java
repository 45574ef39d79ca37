/*
 * Persists a list of accounts to "accounts.xml" and records an account name in the session. The
 * accounts and the overwrite flag come from the constructor, while the name arrives through the
 * nested Parcelable RequestValues at execution time. writeAccounts saves the name first, prepares
 * the file, then writes the list. A write failure is logged and swallowed, and no callback is made
 * either way.
 */
package com.huawei.hwid.usecase;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid.UseCase;
import com.huawei.hwid.api.common.SessionHelper;
import com.huawei.hwid.storage.account.AccountStorage;
import com.huawei.hwid.core.util.log.LogUtil;
import com.huawei.hwid.core.util.FileUtil;
import com.huawei.hwid.core.datatype.HwAccount;

import java.util.ArrayList;

public class WriteHwAccountUseCase extends UseCase {
    private Context context;
    private ArrayList<HwAccount> accounts;
    private boolean overwrite;

    public WriteHwAccountUseCase(Context context, ArrayList<HwAccount> accounts,
                                 boolean overwrite) {
        this.context = context;
        this.accounts = accounts;
        this.overwrite = overwrite;
    }

    @Override
    public void executeUseCase(UseCase.RequestValues requestValues) {
        writeAccounts((RequestValues) requestValues);
    }

    protected void writeAccounts(final RequestValues requestValues) {
        LogUtil.info("WriteHwAccountUseCase", "writeHwAccount", true);
        // The name is saved before the file write, so it stays stored even when the write below
        // fails.
        SessionHelper.saveAccountName(context, requestValues.accountName);
        FileUtil.prepareFile(context, "accounts.xml");
        try {
            AccountStorage.writeAccounts(context, "accounts.xml", accounts,
                    overwrite);
        } catch (Exception e) {
            LogUtil.error("WriteHwAccountUseCase", "Exception", true);
        }
    }

    public static final class RequestValues extends UseCase.RequestValues {
        private String accountName;

        public RequestValues(String accountName) {
            super();
            this.accountName = accountName;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // A single string is the whole parcel; the Parcel constructor reads it back in the
            // same position, and a null name comes back as null.
            dest.writeString(accountName);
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
            this.accountName = in.readString();
        }
    }
}
