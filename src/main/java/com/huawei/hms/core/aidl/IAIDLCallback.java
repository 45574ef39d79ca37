/*
 * Binder callback that carries a HMSCoreService reply, written by hand in the style of
 * IInnerAIDLCallback: call = FIRST_CALL_TRANSACTION (oneway).
 */
package com.huawei.hms.core.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A Binder channel back to a caller. Stub is the receiving side: it unpacks a DataBuffer and hands
 * it to call. Proxy is the sending side: it packs a DataBuffer and sends it without waiting. Both
 * sides write the interface token first, then a presence flag, then the buffer when the flag is 1,
 * and they must keep that order so each side reads what the other wrote. asInterface gives the
 * local object when the binder lives in the same process and a Proxy otherwise.
 */
public interface IAIDLCallback extends IInterface {
    void call(DataBuffer dataBuffer) throws RemoteException;

    abstract class Stub extends Binder implements IAIDLCallback {
        private static final String DESCRIPTOR = "com.huawei.hms.core.aidl.IAIDLCallback";

        /**
         * Stub and Proxy share this code. If it changes on one side only, calls fall through to
         * Binder's default handling.
         */
        static final int TRANSACTION_call = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under the descriptor, so asInterface in the same process
            // returns it directly without parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAIDLCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAIDLCallback) {
                return (IAIDLCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_call) {
                // Throws SecurityException unless the sender wrote this descriptor's token, so the
                // payload is read only after a matching token.
                data.enforceInterface(DESCRIPTOR);
                // Reads the presence flag written by Proxy.call, and a 0 flag gives a null buffer.
                this.call(data.readInt() != 0 ? DataBuffer.CREATOR.createFromParcel(data) : null);
                return true;
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IAIDLCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void call(DataBuffer dataBuffer) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (dataBuffer != null) {
                        data.writeInt(1);
                        dataBuffer.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Sent oneway with no reply Parcel, so this returns once the data is queued
                    // and nothing thrown on the receiving side comes back.
                    mRemote.transact(TRANSACTION_call, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
