// Stand-in for the VRViu cloud gaming bridge service interface com.vrviu.ls.bridge.BridgeInterface (a
// vendor's binder interface, not served by any Maven registry): written like an AIDL-generated
// interface with only the calls CloudServiceConnector makes. asInterface gives the local object for a
// Binder of this process, else a Proxy that transacts with the remote one.
package com.vrviu.ls.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BridgeInterface extends IInterface {

    void addListener(OnInvokeListener listener) throws RemoteException;

    void sendData(byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements BridgeInterface {
        private static final String DESCRIPTOR = "com.vrviu.ls.bridge.BridgeInterface";
        static final int TRANSACTION_addListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_sendData = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BridgeInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof BridgeInterface) {
                return (BridgeInterface) iin;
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
                case TRANSACTION_addListener:
                    data.enforceInterface(DESCRIPTOR);
                    addListener(OnInvokeListener.Stub.asInterface(data.readStrongBinder()));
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

        private static class Proxy implements BridgeInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void addListener(OnInvokeListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_addListener, data, reply, 0);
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
