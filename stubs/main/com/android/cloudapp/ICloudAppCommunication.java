// Stand-in for a cloud phone vendor's service interface com.android.cloudapp.ICloudAppCommunication (a
// vendor's binder interface, not served by any Maven registry): written like an AIDL-generated
// interface with only the calls CloudServiceConnector makes. asInterface gives the local object for a
// Binder of this process, else a Proxy that transacts with the remote one.
package com.android.cloudapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICloudAppCommunication extends IInterface {

    void setOnCloudAppRecvDataListener(ICloudAppListener listener) throws RemoteException;

    void sendCloudAppData(byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements ICloudAppCommunication {
        private static final String DESCRIPTOR = "com.android.cloudapp.ICloudAppCommunication";
        static final int TRANSACTION_setOnCloudAppRecvDataListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_sendCloudAppData = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICloudAppCommunication asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICloudAppCommunication) {
                return (ICloudAppCommunication) iin;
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
                case TRANSACTION_setOnCloudAppRecvDataListener:
                    data.enforceInterface(DESCRIPTOR);
                    setOnCloudAppRecvDataListener(ICloudAppListener.Stub.asInterface(data.readStrongBinder()));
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

        private static class Proxy implements ICloudAppCommunication {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setOnCloudAppRecvDataListener(ICloudAppListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_setOnCloudAppRecvDataListener, data, reply, 0);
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
