// Stand-in for the Baidu cloud gaming service interface, known to this tree only by its obfuscated name
// com.baidu.cloud.service.a_2 (a vendor's binder interface, not served by any Maven registry): written
// like an AIDL-generated interface with only the calls CloudServiceConnector makes: a(listener)
// registers the callback, sendCloudAppData sends. Its Stub is a_3, whose c(IBinder) is asInterface: the
// local object for a Binder of this process, else a Proxy that transacts with the remote one.
package com.baidu.cloud.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface a_2 extends IInterface {

    void a(b_2 listener) throws RemoteException;

    void sendCloudAppData(byte[] data) throws RemoteException;

    abstract class a_3 extends Binder implements a_2 {
        private static final String DESCRIPTOR = "com.baidu.cloud.service.a_2";
        static final int TRANSACTION_a = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_sendCloudAppData = IBinder.FIRST_CALL_TRANSACTION + 1;

        public a_3() {
            attachInterface(this, DESCRIPTOR);
        }

        public static a_2 c(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof a_2) {
                return (a_2) iin;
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
                case TRANSACTION_a:
                    data.enforceInterface(DESCRIPTOR);
                    a(b_2.a_2.c(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendCloudAppData:
                    data.enforceInterface(DESCRIPTOR);
                    sendCloudAppData(data.createByteArray());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements a_2 {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void a(b_2 listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_a, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendCloudAppData(byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(bytes);
                    mRemote.transact(TRANSACTION_sendCloudAppData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
