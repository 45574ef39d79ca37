package com.huawei.hms.core.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable container carrying a URI, a protocol version, a header bundle and a body bundle over AIDL.
 *
 */
public class DataBuffer implements Parcelable {

    public final String URI;

    public final int version;

    /**
     * Header information.
     */
    public Bundle header = null;

    /**
     * Body information.
     */
    public Bundle body = null;

    /**
     * The constructor.
     *
     * @param URI       URL required to identify the API
     * @param version The protocol version
     */
    public DataBuffer(String URI, int version) {
        this.URI = URI;
        this.version = version;
    }

    private DataBuffer(Parcel in) {
        version = in.readInt();
        URI = in.readString();
        header = in.readBundle(getClassLoader(Bundle.class));
        body = in.readBundle(getClassLoader(Bundle.class));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(version);
        out.writeString(URI);
        out.writeBundle(header);
        out.writeBundle(body);
    }

    private static ClassLoader getClassLoader(Class<?> clazz) {
        return clazz == null ? ClassLoader.getSystemClassLoader() : clazz.getClassLoader();
    }

    /**
     * Gets the AIDL protocol information.
     *
     * @return AIDL protocol information.
     */
    public int getProtocol() {
        return version;
    }

    public static final Creator<DataBuffer> CREATOR = new Creator<DataBuffer>() {
        @Override
        public DataBuffer createFromParcel(Parcel in) {
            return new DataBuffer(in);
        }

        @Override
        public DataBuffer[] newArray(int size) {
            return new DataBuffer[size];
        }
    };
}
