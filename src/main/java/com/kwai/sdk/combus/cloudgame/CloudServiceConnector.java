/*
 * Binds to one of four cloud-side services chosen by providerId and moves bytes to and from it.
 * connectService starts a bind and marks it pending; onServiceConnected stores the binder, wakes
 * threads blocked in getRemoteService and hands off registerRemoteReceivedListener, which installs
 * a provider-specific callback that turns incoming bytes into a command and data pair through the
 * inherited parse and forwards it to ReceivedDataListener. send writes bytes through the same
 * provider's interface. The binder is guarded by the instance lock, while waiting for a connection
 * uses serviceConnectLock so that waiters do not hold the instance lock.
 */
package com.kwai.sdk.combus.cloudgame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Pair;

import com.android.cloudapp.ICloudAppCommunication;
import com.android.cloudapp.ICloudAppListener;
import com.baidu.cloud.service.b_2;
import com.haima.cloud.dataserver.IDataChannel;
import com.haima.cloud.dataserver.IDataChannelListener;
import com.kwai.cloudgamecommon.CloudGameDataSenderParser;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.log.Logger;
import com.vrviu.ls.bridge.BridgeInterface;
import com.vrviu.ls.bridge.OnInvokeListener;

/**
 * 云游戏各个服务的连接器
 */

class CloudServiceConnector extends CloudGameDataSenderParser implements ServiceConnection {

    interface ReceivedDataListener {
        void onReceivedData(Pair<String, String> dataPair);
    }

    private int providerId;
    private Context context;
    private ReceivedDataListener listener; // 通用数据监听器
    /**
     * True from a successful bindService until onServiceConnected runs; while it is true
     * connectService does not bind again and reports success.
     */
    private volatile boolean serviceConnecting = false;
    /**
     * Monitor that getRemoteService waits on and onServiceConnected notifies, separate from the
     * instance lock.
     */
    private volatile Object serviceConnectLock = new Object();
    /**
     * Guarded by this; it may hold null or a dead binder, and isServiceAvailable treats both as
     * unavailable.
     */
    private IBinder remoteService;

    public CloudServiceConnector(Context context,
                                 int providerId,
                                 ReceivedDataListener listener) {
        // The application context is kept, so the binding is not made through the passed activity.
        this.context = context.getApplicationContext();
        this.providerId = providerId;
        this.listener = listener;
    }

    /**
     * Each branch gets the binder through getRemoteService, which may block while reconnecting,
     * and registers that provider's callback; every callback hands the bytes to the inherited
     * parse and forwards the resulting pair. An unknown providerId registers nothing, and a
     * RemoteException is only logged.
     */
    private void registerRemoteReceivedListener() {
        try {
            final int id = providerId;
            if (id == 1) {
                BridgeInterface.Stub
                        .asInterface(getRemoteService())
                        .addListener(new OnInvokeListener.Stub() {
                            @Override
                            public void onReceiveData(byte[] bytes) throws RemoteException {
                                if (listener != null) {
                                    listener.onReceivedData(parse(bytes));
                                }
                            }
                        });
            } else if (id == 2) {
                ICloudAppCommunication.Stub.asInterface(getRemoteService())
                        .setOnCloudAppRecvDataListener(new ICloudAppListener.Stub() {
                            @Override
                            public void onCloudAppRecvData(byte[] bytes) throws RemoteException {
                                if (listener != null) {
                                    listener.onReceivedData(parse(bytes));
                                }
                            }
                        });
            } else if (id == 3) {
                IDataChannel.Stub.asInterface(getRemoteService())
                        .setDataListener(new IDataChannelListener.Stub() {
                            @Override
                            public void onReceiveData(byte[] bytes) throws RemoteException {
                                if (listener != null) {
                                    listener.onReceivedData(parse(bytes));
                                }
                            }
                        });
            } else if (id == 4) {
                com.baidu.cloud.service.a_2.a_3.c(getRemoteService()).a(new b_2.a_2() {
                    @Override
                    public void onCloudAppRecvData(byte[] bytes) throws RemoteException {
                        if (listener != null) {
                            listener.onReceivedData(parse(bytes));
                        }
                    }
                });
            }
        } catch (RemoteException e) {
            Logger.error(LOG_TAG, "error when registerRemoteReceivedListener " + e.getMessage());
        }
    }

    /**
     * Returns true once the provider call returns without a RemoteException; false when no live
     * binder was obtained, providerId is not 1 to 4, or the call threw. Obtaining the binder can
     * block for the whole reconnect loop before anything is sent.
     */
    @Override
    public boolean send(byte[] bytes) {
        Logger.info(LOG_TAG, "send data.length=" + (bytes == null ? -1 : bytes.length));
        try {
            if (getRemoteService() != null) {
                final int id = providerId;
                if (id == 1) {
                    BridgeInterface.Stub.asInterface(getRemoteService()).sendData(bytes);
                    return true;
                } else if (id == 2) {
                    ICloudAppCommunication.Stub.asInterface(getRemoteService()).sendCloudAppData(bytes);
                    return true;
                } else if (id == 3) {
                    IDataChannel.Stub.asInterface(getRemoteService()).sendData(bytes);
                    return true;
                } else if (id == 4) {
                    com.baidu.cloud.service.a_2.a_3.c(getRemoteService()).sendCloudAppData(bytes);
                    return true;
                }
            }
        } catch (RemoteException e) {
            Logger.error(LOG_TAG, "error when send " + e.getMessage());
        }
        return false;
    }

    private static final String LOG_TAG = "CloudRunMode";

    /**
     * Needs both a stored binder and a live remote process; synchronized on this so it reads
     * remoteService consistently with onServiceConnected.
     */
    private boolean isServiceAvailable() {
        synchronized (this) {
            return (remoteService != null && remoteService.isBinderAlive());
        }
    }

    /**
     * Makes at most five connect attempts, since connectCount is checked before each one and the
     * loop stops when it reaches 5. After a bind that returned true it waits up to 10 s for a
     * notify, after a failed bind it sleeps 1 s, and after an exception 5 s, so a caller can block
     * about 50 s in the worst case. remoteService is returned even if still unavailable, so
     * callers can receive null.
     */
    private IBinder getRemoteService() {
        if (!isServiceAvailable()) {
            int connectCount = 0;
            while (!isServiceAvailable()) {
                if (connectCount++ >= 5) {
                    break;
                }
                try {
                    if (connectService()) {
                        synchronized (serviceConnectLock) {
                            try {
                                // An interrupt only ends this wait early, and the loop then checks
                                // availability again.
                                serviceConnectLock.wait(10000);
                            } catch (InterruptedException e) {
                            }
                        }
                    } else {
                        SystemClock.sleep(1000);
                    }
                } catch (Exception e) {
                    Logger.error(LOG_TAG, "connectService() exception  :" + e.getMessage());
                    SystemClock.sleep(5000);
                }
            }
            if (!isServiceAvailable()) {
                Logger.warn(LOG_TAG, "service connect failed , connect count=" + connectCount);
            }
        }
        return remoteService;
    }

    /**
     * Maps providerId to the service's intent action and package; any other id gives null, which
     * makes bindService fail and return false.
     */
    private Pair<String, String> getServiceActionAndPackage() {
        if (providerId == 1) {
            return new Pair<>("com.vrviu.ls.bridge.BIND_CREATE", "com.vrviu.ls.bridge");

        } else if (providerId == 2) {
            return new Pair<>("CloudAppService", "com.android.cloudapp");

        } else if (providerId == 3) {
            return new Pair<>("com.haima.cloud.dataserver.BINDER", "com.haima.cloud.dataserver");

        } else if (providerId == 4) {
            return new Pair<>("baidu.cloud.gaming", "com.baidu.cloud.service");

        }
        return null;
    }

    private boolean bindService() {
        try {
            Pair<String, String> actionAndPackage = getServiceActionAndPackage();
            Intent intent = new Intent(actionAndPackage.first);
            intent.setPackage(actionAndPackage.second);

            // BIND_AUTO_CREATE starts the service if needed and BIND_ABOVE_CLIENT ranks the
            // service's importance above this app's; any throwable, such as a SecurityException or
            // the null pair, turns into false.
            return context.bindService(intent, this, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        Logger.info(LOG_TAG, "onServiceConnected tid=" + Thread.currentThread().getId());
        CloudModeLog.visualLog("onServiceConnected name=" + componentName);
        synchronized (this) {
            try {
                if (serviceConnecting) {
                    serviceConnecting = false;
                } else {
                    Logger.warn(LOG_TAG, "Ghost's Call? Nobody binds service but Callback here. WTF!!!");
                }
                // A binder that is already live is kept and the new one ignored.
                if (isServiceAvailable()) {
                    return; // already connected, bypass.
                }
                remoteService = binder;
                if (isServiceAvailable()) {
                    // The death recipient only logs; a dead binder is noticed later when
                    // isServiceAvailable fails, which makes getRemoteService reconnect.
                    remoteService.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Logger.error(LOG_TAG, "Cloud service has died.");
                        }
                    }, 0);

                    Logger.warn(LOG_TAG, "onServiceConnected got a available binder");
                    // Listener registration is handed to AppContextHolder instead of running
                    // inside this locked block.
                    AppContextHolder.post(new Runnable() {
                        @Override
                        public void run() {
                            CloudServiceConnector.this.registerRemoteReceivedListener();
                        }
                    });
                }
            } catch (Exception e) {

            }
            // Wakes every thread waiting in getRemoteService, whether or not a usable binder
            // arrived.
            synchronized (serviceConnectLock) {
                serviceConnectLock.notifyAll();
            }
        }
    }

    /**
     * Nothing is cleared on disconnect; remoteService stays set and isServiceAvailable detects
     * that it is dead.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    /**
     * Holds the instance lock throughout, including the 500 ms pause between the two bind
     * attempts. It returns true when a bind started or one is already pending, and false after two
     * failures, in which case a synthetic onServiceConnected with a null binder is posted 200 ms
     * later to release waiters.
     */
    public boolean connectService() {
        Logger.info(LOG_TAG, "connectService() start tid=" + Thread.currentThread().getId());
        synchronized (this) {
            if (serviceConnecting == false) {
                boolean bindRet = bindService();
                if (bindRet == false) {
                    Logger.info(LOG_TAG, "bindService() first time failed!!");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    bindRet = bindService();
                    if (bindRet == false) {
                        Logger.info(LOG_TAG, "bindService() second time failed too!!");
                        AppContextHolder.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.info(LOG_TAG, "bindService() twice failed , then inform the client by called onServiceConnected()");
                                CloudServiceConnector.this.onServiceConnected(new ComponentName(context, ""), null);
                            }
                        }, 200);
                        return false;
                    }
                }
                Logger.info(LOG_TAG, "bindService() success!!");
                if (bindRet == true) {
                    serviceConnecting = true;
                }
                return bindRet;
            }
            // A bind is already pending, so success is reported without binding again.
            return true;
        }
    } // END connectService()

}
