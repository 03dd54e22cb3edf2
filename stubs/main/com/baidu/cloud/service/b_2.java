// Stand-in for the Baidu cloud gaming service's callback interface, known to this tree only by its
// obfuscated name com.baidu.cloud.service.b_2 (a vendor's binder interface, not served by any Maven
// registry): written like an AIDL-generated interface with only the call CloudServiceConnector
// implements. Its Stub is b_2.a_2, whose c(IBinder) is asInterface: the local object for a Binder of
// this process, else a Proxy that transacts with the remote one.
// The call is one-way: the service does not wait for the app.
package com.baidu.cloud.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface b_2 extends IInterface {

    void onCloudAppRecvData(byte[] bytes) throws RemoteException;

    abstract class a_2 extends Binder implements b_2 {
        private static final String DESCRIPTOR = "com.baidu.cloud.service.b_2";
        static final int TRANSACTION_onCloudAppRecvData = IBinder.FIRST_CALL_TRANSACTION;

        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        public static b_2 c(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof b_2) {
                return (b_2) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onCloudAppRecvData:
                    data.enforceInterface(DESCRIPTOR);
                    onCloudAppRecvData(data.createByteArray());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements b_2 {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onCloudAppRecvData(byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(bytes);
                    mRemote.transact(TRANSACTION_onCloudAppRecvData, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
