// Stand-in for the Haima cloud gaming data server callback interface
// com.haima.cloud.dataserver.IDataChannelListener (a vendor's binder interface, not served by any
// Maven registry): written like an AIDL-generated interface with only the call CloudServiceConnector
// implements. asInterface gives the local object for a Binder of this process, else a Proxy that
// transacts with the remote one.
// The call is one-way: the service does not wait for the app.
package com.haima.cloud.dataserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataChannelListener extends IInterface {

    void onReceiveData(byte[] bytes) throws RemoteException;

    abstract class Stub extends Binder implements IDataChannelListener {
        private static final String DESCRIPTOR = "com.haima.cloud.dataserver.IDataChannelListener";
        static final int TRANSACTION_onReceiveData = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDataChannelListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDataChannelListener) {
                return (IDataChannelListener) iin;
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
                case TRANSACTION_onReceiveData:
                    data.enforceInterface(DESCRIPTOR);
                    onReceiveData(data.createByteArray());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDataChannelListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onReceiveData(byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(bytes);
                    mRemote.transact(TRANSACTION_onReceiveData, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
