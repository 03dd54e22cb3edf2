// Stand-in for the Haima cloud gaming data server interface com.haima.cloud.dataserver.IDataChannel (a
// vendor's binder interface, not served by any Maven registry): written like an AIDL-generated
// interface with only the calls CloudServiceConnector makes. asInterface gives the local object for a
// Binder of this process, else a Proxy that transacts with the remote one.
package com.haima.cloud.dataserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataChannel extends IInterface {

    void setDataListener(IDataChannelListener listener) throws RemoteException;

    void sendData(byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements IDataChannel {
        private static final String DESCRIPTOR = "com.haima.cloud.dataserver.IDataChannel";
        static final int TRANSACTION_setDataListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_sendData = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDataChannel asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDataChannel) {
                return (IDataChannel) iin;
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
                case TRANSACTION_setDataListener:
                    data.enforceInterface(DESCRIPTOR);
                    setDataListener(IDataChannelListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendData:
                    data.enforceInterface(DESCRIPTOR);
                    sendData(data.createByteArray());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDataChannel {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setDataListener(IDataChannelListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_setDataListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendData(byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(bytes);
                    mRemote.transact(TRANSACTION_sendData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
