/*
 * This Binder interface carries requests from a client to a service. innerInvoke calls an API by
 * name, newIntent and fromIntent create or handle intents with a valid period, and getAndRemove
 * and checkAndRemove act on existing intents. Stub decodes each transaction and calls the
 * implementing object, while Proxy marshals calls for a remote binder. Every call except
 * checkAndRemove is one-way and returns its outcome through the IInnerAIDLCallback passed with it.
 * checkAndRemove is synchronous and waits for a boolean reply. Callbacks cross as strong binders
 * and are rewrapped with IInnerAIDLCallback.Stub.asInterface on the receiving side.
 */
package com.huawei.hms.core.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Responds to the Intent callback for HMS through the RPC remote call.
 *
 */
public interface IInnerAIDLInvoke extends IInterface {
    /**
     * Sends an inner request; the response is delivered to the callback.
     *
     * @param apiName The name of the API, also known as URI.
     * @param callback Parameter used to receive data.
     * @throws RemoteException Exception thrown.
     */
    void innerInvoke(String apiName, com.huawei.hms.core.aidl.IInnerAIDLCallback callback) throws RemoteException;

    /**
     * Gets and removes the request information for the intent; the response is delivered to the callback.
     *
     * @param intent Codes and request information for HMS
     * @param callback Parameter used to receive data.
     * @throws RemoteException Exception thrown.
     */
    void getAndRemove(Intent intent, com.huawei.hms.core.aidl.IInnerAIDLCallback callback) throws RemoteException;

    /**
     * Checks whether the intent exists, delete it if so.
     *
     * @param intent The intent to check.
     * @return true if the intent exists.
     * @throws RemoteException Exception thrown.
     */
    boolean checkAndRemove(Intent intent) throws RemoteException;

    /**
     * Requests a new intent valid for the given period.
     *
     * @param validPeriod Valid period of the intent
     * @param callback Parameter used to receive data.
     * @throws RemoteException Exception thrown.
     */
    void newIntent(int validPeriod, IInnerAIDLCallback callback) throws RemoteException;

    /**
     * Handles a request built from an intent.
     *
     * @param intent Intent data from newIntent.
     * @param validPeriod Valid period of the intent.
     * @param callback Parameter used to receive data.
     * @throws RemoteException Exception thrown.
     */
    void fromIntent(Intent intent, int validPeriod, IInnerAIDLCallback callback) throws RemoteException;

    /**
     * Stub.
     */
    abstract class Stub extends Binder implements IInnerAIDLInvoke {
        /**
         * Proxy writes this token first in every call, and each case in onTransact enforces it
         * before reading any argument.
         */
        private static final String DESCRIPTOR = "com.huawei.hms.core.aidl.IInnerAIDLInvoke";

        /**
         * Codes run from FIRST_CALL_TRANSACTION in this order, which differs from the order the
         * methods are declared. Proxy and onTransact must agree on them, and so must any peer
         * built separately.
         */
        static final int TRANSACTION_newIntent = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_fromIntent = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_checkAndRemove = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_getAndRemove = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_innerInvoke = IBinder.FIRST_CALL_TRANSACTION + 4;

        /**
         * Construction method.
         */
        public Stub() {
            // Attaching under DESCRIPTOR lets a same-process asInterface return this object
            // directly instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * asInterface.
         *
         * @param obj IBinder.
         * @return IInnerAIDLInvoke.
         */
        public static IInnerAIDLInvoke asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local match is cast and used directly. Any other binder is wrapped in a Proxy,
            // whose calls go through transact.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && (iin instanceof IInnerAIDLInvoke)) {
                return (IInnerAIDLInvoke) iin;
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
                case TRANSACTION_newIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // newIntent reads validPeriod and then the callback binder. asInterface turns
                    // a null binder into a null callback and a foreign binder into a callback
                    // Proxy.
                    _arg0 = data.readInt();
                    IInnerAIDLCallback _arg1;
                    _arg1 = IInnerAIDLCallback.Stub.asInterface(data.readStrongBinder());
                    this.newIntent(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_fromIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent _arg0;
                    // fromIntent reads a presence flag, the Intent when the flag is nonzero,
                    // validPeriod, and then the callback. This mirrors the write order in
                    // Proxy.fromIntent.
                    if (data.readInt() != 0) {
                        _arg0 = Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _arg1;
                    _arg1 = data.readInt();
                    IInnerAIDLCallback _arg2;
                    _arg2 = IInnerAIDLCallback.Stub.asInterface(data.readStrongBinder());
                    this.fromIntent(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_checkAndRemove: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // checkAndRemove is the only case here that fills the reply: writeNoException
                    // first, then 1 for true or 0 for false. Proxy reads them back in that order.
                    boolean _result = this.checkAndRemove(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getAndRemove: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent _arg0;
                    // getAndRemove reads the flagged Intent and then the callback binder. It
                    // writes no reply, matching its one-way Proxy call.
                    if (data.readInt() != 0) {
                        _arg0 = Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    IInnerAIDLCallback _arg1;
                    _arg1 = IInnerAIDLCallback.Stub.asInterface(data.readStrongBinder());
                    this.getAndRemove(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_innerInvoke: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // innerInvoke reads the API name string and then the callback. The outcome
                    // goes only through the callback.
                    _arg0 = data.readString();
                    IInnerAIDLCallback _arg1;
                    _arg1 = IInnerAIDLCallback.Stub.asInterface(data.readStrongBinder());
                    this.innerInvoke(_arg0, _arg1);
                    return true;
                }
                case IBinder.INTERFACE_TRANSACTION: {
                    // A descriptor query is answered with DESCRIPTOR in the reply.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder.onTransact, which handles the standard system
                    // transactions.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        static class Proxy implements IInnerAIDLInvoke {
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
            public void newIntent(int validPeriod, IInnerAIDLCallback callback)
                throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(validPeriod);
                    // The callback's binder, not the object, crosses the process boundary, so the
                    // service calls back into the client's own Stub. A null callback is sent as a
                    // null binder and arrives as null.
                    _data.writeStrongBinder((callback != null) ? (callback.asBinder()) : (null));
                    // FLAG_ONEWAY means transact returns immediately. Any result reaches the
                    // client only later, through the callback.
                    mRemote.transact(Stub.TRANSACTION_newIntent, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void fromIntent(Intent intent, int validPeriod, IInnerAIDLCallback callback)
                throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // validPeriod is written after the flagged Intent because Stub reads it in
                    // that position.
                    _data.writeInt(validPeriod);
                    _data.writeStrongBinder((callback != null) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_fromIntent, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public boolean checkAndRemove(Intent intent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                // Unlike the one-way calls, checkAndRemove needs a reply parcel because it waits
                // for the boolean result.
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags of 0 make this call synchronous, so the calling thread blocks until
                    // the service's onTransact returns.
                    mRemote.transact(Stub.TRANSACTION_checkAndRemove, _data, _reply, 0);
                    // readException throws when the reply holds an exception header instead of the
                    // marker written by writeNoException. Otherwise it moves on to the result.
                    _reply.readException();
                    // Any nonzero int means true. For example, a reply of 1 returns true and a
                    // reply of 0 returns false.
                    _result = _reply.readInt() != 0;
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool on every
                    // exit path.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void getAndRemove(Intent intent, IInnerAIDLCallback callback)
                throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // getAndRemove writes the flagged Intent and then the callback binder,
                    // matching the read order in onTransact.
                    _data.writeStrongBinder((callback != null) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_getAndRemove, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void innerInvoke(String apiName, IInnerAIDLCallback callback)
                throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(apiName);
                    _data.writeStrongBinder((callback != null) ? (callback.asBinder()) : (null));
                    // innerInvoke returns without waiting, so any result for apiName reaches the
                    // client only through the callback.
                    mRemote.transact(Stub.TRANSACTION_innerInvoke, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
