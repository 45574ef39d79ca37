/*
 * This Binder interface lets a service send results back to a client. intentCallback carries a
 * return code and an optional Intent, and innerCallback carries a JSON string. Stub decodes
 * incoming transactions and dispatches them to the implementing object, while Proxy encodes calls
 * for a remote binder. Both Proxy calls are sent one-way, so the caller neither waits nor receives
 * a reply. The descriptor, transaction codes and field order must match on both sides.
 */
package com.huawei.hms.core.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback function when an APK gets the Intent callback.
 *
 */
public interface IInnerAIDLCallback extends IInterface {
    /**
     * intentCallback.
     *
     * @param retCode retCode
     * @param intent intent
     * @throws RemoteException remoteException
     */
    void intentCallback(int retCode, Intent intent) throws RemoteException;

    /**
     * innerCallback.
     *
     * @param resultJson resultJson
     * @throws RemoteException remoteException
     */
    void innerCallback(String resultJson) throws RemoteException;

    /**
     * Stub.
     */
    abstract class Stub extends Binder implements IInnerAIDLCallback {
        /**
         * Proxy writes this interface token and onTransact checks it with enforceInterface. A peer
         * using a different string has its transactions rejected.
         */
        private static final String DESCRIPTOR = "com.huawei.hms.core.aidl.IInnerAIDLCallback";

        /**
         * Proxy and onTransact share these codes. Renumbering breaks compatibility with peers
         * built against the old values.
         */
        static final int TRANSACTION_intentCallback = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_innerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

        /**
         * Constructor.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets asInterface, in the same process, find
            // it through queryLocalInterface and skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * asInterface.
         *
         * @param obj obj
         * @return IInterface
         */
        public static IInnerAIDLCallback asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the object itself only when the binder lives in this
            // process. Otherwise a Proxy wraps it and calls go through transact.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && (iin instanceof IInnerAIDLCallback)) {
                return (IInnerAIDLCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
            int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_intentCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Reads follow the write order in Proxy.intentCallback: retCode, then a
                    // presence flag, then the Intent only when that flag is nonzero. A flag of 0
                    // yields a null intent.
                    _arg0 = data.readInt();
                    Intent _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.intentCallback(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_innerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.innerCallback(_arg0);
                    return true;
                }
                case IBinder.INTERFACE_TRANSACTION: {
                    // A descriptor query is answered with DESCRIPTOR in the reply.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder.onTransact, which handles the standard
                    // system transactions.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        static class Proxy implements IInnerAIDLCallback {
            private IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void intentCallback(int retCode, Intent intent)
                throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(retCode);
                    // Flag 1 followed by the Intent's bytes, or flag 0 alone for null, is exactly
                    // what the stub's read expects.
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // With FLAG_ONEWAY and a null reply parcel, transact returns without waiting,
                    // and nothing the remote implementation throws reaches this caller.
                    mRemote.transact(Stub.TRANSACTION_intentCallback, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public void innerCallback(String resultJson) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(resultJson);
                    mRemote.transact(Stub.TRANSACTION_innerCallback, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
