// Stand-in for the VRViu cloud gaming bridge callback interface com.vrviu.ls.bridge.OnInvokeListener
// (a vendor's binder interface, not served by any Maven registry): written like an AIDL-generated
// interface with only the call CloudServiceConnector implements. asInterface gives the local object
// for a Binder of this process, else a Proxy that transacts with the remote one.
// The call is one-way: the service does not wait for the app.
package com.vrviu.ls.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnInvokeListener extends IInterface {

    void onReceiveData(byte[] bytes) throws RemoteException;

    abstract class Stub extends Binder implements OnInvokeListener {
        private static final String DESCRIPTOR = "com.vrviu.ls.bridge.OnInvokeListener";
        static final int TRANSACTION_onReceiveData = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OnInvokeListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof OnInvokeListener) {
                return (OnInvokeListener) iin;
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

        private static class Proxy implements OnInvokeListener {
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
