/*
 * Singleton that turns the system's connectivity broadcasts into NetworkChangeEvent posts on
 * RxEventBus, so other parts of the SDK can react to the network without a receiver of their own.
 * init can be called more than once: the flag, guarded by the instance lock, stops a second call
 * from registering a second receiver.
 */
package com.kwai.sdk.combus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.kwai.sdk.combus.event.NetworkChangeEvent;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.rx.RxEventBus;
import com.kwai.sdk.combus.util.NetworkUtils;

/**
 * SDK 核心模块初始化
 */
public class SdkCore {

    /**
     * volatile for the double-checked creation in getInstance.
     */
    private static volatile SdkCore instance;

    private SdkCore() {
    }

    public static SdkCore getInstance() {
        if (instance == null) {
            synchronized (SdkCore.class) {
                if (instance == null) {
                    instance = new SdkCore();
                }
            }
        }
        return instance;
    }

    private boolean networkWatched;

    /**
     * Watches connectivity: each change is posted as a NetworkChangeEvent, which the config sync
     * waits for when it finds no network.
     */
    public synchronized void init() {
        if (networkWatched) {
            return;
        }
        networkWatched = true;
        // The receiver is registered on the Application, so it outlives any single Activity, and
        // nothing here ever unregisters it.
        AppContextHolder.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast's extras are not read; connectivity is asked for again on each
                // change.
                boolean connected = NetworkUtils.isNetworkAvailable();
                Logger.debug("SdkCore", "network changed, connected: " + connected);
                RxEventBus.INSTANCE.post(new NetworkChangeEvent(connected));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
