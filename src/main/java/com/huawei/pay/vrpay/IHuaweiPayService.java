/*
 * A binder interface for the pay service with three calls. Its Stub unpacks each incoming
 * transaction, runs the matching method on itself and writes the reply. Client and server must
 * agree on the descriptor string and the transaction codes 1 to 3. Maps travel as parcel hash
 * maps, and the pay result travels as a presence flag followed by the parcelled VRPayResult.
 */
package com.huawei.pay.vrpay;

import android.os.RemoteException;

import java.util.Map;

public interface IHuaweiPayService extends android.os.IInterface {

    /**
     * init pay environment
     *
     * @throws RemoteException remote exception
     */
    void initPayEnv() throws android.os.RemoteException;

    /**
     * query to bind
     *
     * @param type int
     * @param requestInfo Map
     * @return String
     * @throws RemoteException remote exception
     */
    String queryToBind(int type, Map requestInfo) throws android.os.RemoteException;

    /**
     * pay
     *
     * @param requestInfo Map
     * @return VRPayResult
     * @throws RemoteException remote exception
     */
    VRPayResult pay(Map requestInfo) throws android.os.RemoteException;


    /**
     * Subclasses supply the three methods. attachInterface registers this object under DESCRIPTOR,
     * so a caller in the same process can get it back from queryLocalInterface without parcelling.
     */
    public static abstract class Stub extends android.os.Binder implements com.huawei.pay.vrpay.IHuaweiPayService {
        private static final String DESCRIPTOR = "com.huawei.pay.vrpay.IHuaweiPayService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                  int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers with the descriptor so a client can check which interface this binder
                // serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_pay: {
                    // enforceInterface throws a SecurityException when the parcel header does not
                    // carry this descriptor, so the call never reaches pay.
                    data.enforceInterface(DESCRIPTOR);
                    java.util.HashMap requestInfo;
                    // Map values are unmarshalled with this class's loader, so values of the app's
                    // own classes can be rebuilt.
                    requestInfo = data.readHashMap(getClass().getClassLoader());
                    com.huawei.pay.vrpay.VRPayResult result = this.pay(requestInfo);
                    reply.writeNoException();
                    // The reply layout is the no-exception header, then 1 followed by the
                    // parcelled result, or 0 for null; a reading client must follow the same
                    // order.
                    if ((result != null)) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_queryToBind: {
                    data.enforceInterface(DESCRIPTOR);
                    int type;
                    type = data.readInt();
                    java.util.HashMap requestInfo;
                    requestInfo = data.readHashMap(getClass().getClassLoader());
                    String result = this.queryToBind(type, requestInfo);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_initPayEnv: {
                    data.enforceInterface(DESCRIPTOR);
                    this.initPayEnv();
                    reply.writeNoException();
                    return true;
                }
                default:
                    break;
            }
            // Unknown codes go to Binder's default handling, which covers system codes and
            // otherwise returns false.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }

    /**
     * These codes must match on both sides of the call, so renumbering them breaks clients built
     * with the old values.
     */
    static final int TRANSACTION_pay = 1;
    static final int TRANSACTION_queryToBind = 2;
    static final int TRANSACTION_initPayEnv = 3;

}
