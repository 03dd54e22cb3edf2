// Stand-in for the cloud vendors' app services (VRViu bridge, cloudapp, Haima data server, Baidu cloud
// service) that CloudServiceConnector binds on a cloud device. One service answers all four: onBind gives
// the vendor binder named by the intent's package. Its end of the channel speaks
// CloudGameDataSenderParser's encoding: frames the app sends are parsed (and acknowledged when they ask
// for it) and kept in order; push/pushWithNeedAck send frames to the app's registered listener.
package com.kwai.cloudgamecommon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import com.android.cloudapp.ICloudAppCommunication;
import com.android.cloudapp.ICloudAppListener;
import com.baidu.cloud.service.a_2;
import com.baidu.cloud.service.b_2;
import com.haima.cloud.dataserver.IDataChannel;
import com.haima.cloud.dataserver.IDataChannelListener;
import com.vrviu.ls.bridge.BridgeInterface;
import com.vrviu.ls.bridge.OnInvokeListener;

import java.util.ArrayList;
import java.util.List;

public class CloudVendorService extends Service {

    /** Delivers one frame to the app's listener. */
    private interface Sink {
        void deliver(byte[] bytes) throws RemoteException;
    }

    private final List<Pair<String, String>> received = new ArrayList<>();
    private volatile Sink sink;

    private final CloudGameDataSenderParser endpoint = new CloudGameDataSenderParser() {
        @Override
        public boolean send(byte[] bytes) {
            Sink current = sink;
            if (current == null) {
                return false;
            }
            try {
                current.deliver(bytes);
                return true;
            } catch (RemoteException e) {
                return false;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        String vendor = intent.getPackage();
        if ("com.vrviu.ls.bridge".equals(vendor)) {
            return new BridgeInterface.Stub() {
                @Override
                public void addListener(final OnInvokeListener listener) {
                    sink = bytes -> listener.onReceiveData(bytes);
                }

                @Override
                public void sendData(byte[] data) {
                    receive(data);
                }
            };
        } else if ("com.android.cloudapp".equals(vendor)) {
            return new ICloudAppCommunication.Stub() {
                @Override
                public void setOnCloudAppRecvDataListener(final ICloudAppListener listener) {
                    sink = bytes -> listener.onCloudAppRecvData(bytes);
                }

                @Override
                public void sendCloudAppData(byte[] data) {
                    receive(data);
                }
            };
        } else if ("com.haima.cloud.dataserver".equals(vendor)) {
            return new IDataChannel.Stub() {
                @Override
                public void setDataListener(final IDataChannelListener listener) {
                    sink = bytes -> listener.onReceiveData(bytes);
                }

                @Override
                public void sendData(byte[] data) {
                    receive(data);
                }
            };
        } else if ("com.baidu.cloud.service".equals(vendor)) {
            return new a_2.a_3() {
                @Override
                public void a(final b_2 listener) {
                    sink = bytes -> listener.onCloudAppRecvData(bytes);
                }

                @Override
                public void sendCloudAppData(byte[] data) {
                    receive(data);
                }
            };
        }
        return null;
    }

    private void receive(byte[] data) {
        Pair<String, String> pair = endpoint.parse(data);
        if (pair != null) {
            synchronized (received) {
                received.add(pair);
                received.notifyAll();
            }
        }
    }

    /** The (cmd, bizData) pairs the app sent so far, oldest first. */
    public List<Pair<String, String>> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Waits up to timeoutMillis until at least count pairs were received; true when they were. */
    public boolean awaitReceived(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (received.size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                received.wait(left);
            }
            return true;
        }
    }

    /** True once the app registered its listener. */
    public boolean hasListener() {
        return sink != null;
    }

    public boolean push(String cmd, String bizData) {
        return endpoint.sendData(cmd, bizData);
    }

    public boolean pushWithNeedAck(String cmd, String bizData, int maxResendCount, int resendIntervalMillis) {
        return endpoint.sendDataWithNeedAck(cmd, bizData, maxResendCount, resendIntervalMillis);
    }
}
