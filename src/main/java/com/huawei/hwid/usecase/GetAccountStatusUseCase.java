/*
 * Reads an account status string from another app's content provider and reports it through the
 * use case callback. Only the first cursor row is read. If the cursor is null or empty, or the
 * query throws, the status stays null and onSuccess is still called with it.
 */
package com.huawei.hwid.usecase;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid.UseCase;
import com.huawei.hwid.core.util.log.LogUtil;

public class GetAccountStatusUseCase extends UseCase {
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

    public GetAccountStatusUseCase(Context context) {
        this.context = context;
    }

    @Override
    public void executeUseCase(UseCase.RequestValues values) {
        executeRequest((RequestValues) values);
    }

    protected void executeRequest(RequestValues requestValues) {
        LogUtil.info("GetAccountStatusUseCase", "GetAccountStatusUseCase", true);
        Bundle tokenData = new Bundle();
        String accountStatus = null;
        Cursor cursor = null;
        try {
            cursor = this.context.getContentResolver().query(Uri.parse("content://com.huawei.hwid.api.provider/hwid_account_status"), null, null, null, null);
            // moveToFirst returns false for an empty cursor, so no row is read.
            if (cursor != null && cursor.moveToFirst()) {
                // If the column is absent, getColumnIndex gives -1; any exception from getString
                // is caught below.
                accountStatus = cursor.getString(cursor.getColumnIndex("accountstatus"));
            }
        } catch (RuntimeException e) {
            LogUtil.error("GetAccountStatusUseCase", "RuntimeException", true);
        } catch (Exception e) {
            LogUtil.error("GetAccountStatusUseCase", "Exception", true);
        } finally {
            // Runs whether reading succeeded or threw, so the cursor is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
        // A null status is stored as such rather than omitted.
        tokenData.putString("accountstatus", accountStatus);
        getUseCaseCallback().onSuccess(tokenData);
    }
}
