/*
 * Binder interface of HMSCoreService, written by hand in the style of IInnerAIDLInvoke:
 * syncCall = FIRST_CALL_TRANSACTION, asyncCall = FIRST_CALL_TRANSACTION + 1 (oneway).
 */
package com.huawei.hms.core.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The Binder entry point for requests. syncCall blocks until the receiving side has run it, and
 * any exception is reported back. asyncCall returns at once and carries an IAIDLCallback binder
 * for the answer. Stub checks the token, reads the presence flag and the DataBuffer, and then, for
 * asyncCall, the callback binder. Proxy writes the same fields in the same order through one
 * helper. asInterface gives the local object in the same process and a Proxy otherwise.
 */
public interface IAIDLInvoke extends IInterface {
    void syncCall(DataBuffer dataBuffer) throws RemoteException;

    void asyncCall(DataBuffer dataBuffer, IAIDLCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IAIDLInvoke {
        private static final String DESCRIPTOR = "com.huawei.hms.core.aidl.IAIDLInvoke";

        /**
         * Both sides must use the same codes, and asyncCall is one past syncCall.
         */
        static final int TRANSACTION_syncCall = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_asyncCall = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAIDLInvoke asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAIDLInvoke) {
                return (IAIDLInvoke) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_syncCall: {
                    data.enforceInterface(DESCRIPTOR);
                    // Runs the call on the binder thread before replying, so the synchronous
                    // caller waits until it finishes.
                    this.syncCall(data.readInt() != 0 ? DataBuffer.CREATOR.createFromParcel(data) : null);
                    // reply is null for a oneway transaction. Otherwise writeNoException lets
                    // Proxy.syncCall's readException see a normal return.
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case TRANSACTION_asyncCall: {
                    data.enforceInterface(DESCRIPTOR);
                    DataBuffer buffer = data.readInt() != 0 ? DataBuffer.CREATOR.createFromParcel(data) : null;
                    // The callback binder follows the buffer, matching Proxy.asyncCall's write
                    // order. A null binder gives a null callback.
                    this.asyncCall(buffer, IAIDLCallback.Stub.asInterface(data.readStrongBinder()));
                    // No writeNoException is written here because the Proxy sends this call oneway
                    // and reads no reply.
                    return true;
                }
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        static class Proxy implements IAIDLInvoke {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Both calls share this helper, so the token and the presence flag always come before
             * the buffer, in the order onTransact reads them.
             */
            private static void writeBuffer(Parcel data, DataBuffer buffer) {
                data.writeInterfaceToken(DESCRIPTOR);
                if (buffer != null) {
                    data.writeInt(1);
                    buffer.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            @Override
            public void syncCall(DataBuffer dataBuffer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    writeBuffer(data, dataBuffer);
                    mRemote.transact(TRANSACTION_syncCall, data, reply, 0);
                    // Rethrows an exception that the receiving side wrote into the reply. With the
                    // Stub above, it reads the no-exception marker.
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool on every path, including when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void asyncCall(DataBuffer dataBuffer, IAIDLCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    writeBuffer(data, dataBuffer);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Oneway, so no reply Parcel is used and the answer comes only through the
                    // callback.
                    mRemote.transact(TRANSACTION_asyncCall, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
