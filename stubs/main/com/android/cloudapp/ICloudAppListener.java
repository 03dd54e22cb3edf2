// Stand-in for a cloud phone vendor's callback interface com.android.cloudapp.ICloudAppListener (a
// vendor's binder interface, not served by any Maven registry): written like an AIDL-generated
// interface with only the call CloudServiceConnector implements. asInterface gives the local object
// for a Binder of this process, else a Proxy that transacts with the remote one.
// The call is one-way: the service does not wait for the app.
package com.android.cloudapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICloudAppListener extends IInterface {

    void onCloudAppRecvData(byte[] bytes) throws RemoteException;

    abstract class Stub extends Binder implements ICloudAppListener {
        private static final String DESCRIPTOR = "com.android.cloudapp.ICloudAppListener";
        static final int TRANSACTION_onCloudAppRecvData = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICloudAppListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICloudAppListener) {
                return (ICloudAppListener) iin;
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

        private static class Proxy implements ICloudAppListener {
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
