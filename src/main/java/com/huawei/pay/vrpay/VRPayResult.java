/*
 * A Parcelable result of a pay call that holds a return code string and an optional PendingIntent.
 * writeToParcel writes the intent and then the string, and the Parcel constructor reads them back
 * in that same order, so the two must change together.
 */
package com.huawei.pay.vrpay;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.wallet.utils.log.LogC;

public class VRPayResult implements Parcelable {
    private PendingIntent pendingIntent = null;
    private String returnString = null;

    /**
     * construct method
     */
    public VRPayResult() {
        LogC.i("VRPayResult", false);
    }

    protected VRPayResult(final Parcel in) {
        // A PendingIntent written as null reads back as null, so failure results without an intent
        // survive the binder trip.
        pendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        returnString = in.readString();
    }

    /**
     * The binder side uses CREATOR to rebuild the result from the reply parcel on the receiving
     * side.
     */
    public static final Creator<VRPayResult> CREATOR = new Creator<VRPayResult>() {
        @Override
        public VRPayResult createFromParcel(final Parcel in) {
            return new VRPayResult(in);
        }

        @Override
        public VRPayResult[] newArray(final int size) {
            return new VRPayResult[size];
        }
    };

    public String getReturnString() {
        return returnString;
    }

    public void setPendingIntent(final PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public void setReturnString(final String returnString) {
        this.returnString = returnString;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }


    @Override
    public int describeContents() {
        // Zero means neither field carries file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(pendingIntent, flags);
        dest.writeString(returnString);
    }
}
