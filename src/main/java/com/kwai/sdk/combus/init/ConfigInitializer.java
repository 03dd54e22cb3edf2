/*
 * At init time, retries a config sync that an earlier run left pending.
 */
package com.kwai.sdk.combus.init;

import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.ConfigFileStore;
import com.kwai.sdk.combus.GlobalConfigHelper;
import com.kwai.sdk.combus.util.NetworkUtils;

import android.app.Application;

/**
 * 初始化本地配置
 */
public class ConfigInitializer {

    /**
     * A config sync that found no network in the last run is done now, when the network is back.
     */
    public static void init(Application application) {
        // Both conditions must hold. Without a pending sync nothing runs, and without a network
        // this code leaves the pending mark for a later start. ConfigFileStore.onNetworkAvailable
        // runs before the sync is started.
        if (ConfigFileStore.isSyncPending(application) && NetworkUtils.isNetworkAvailable()) {
            ConfigFileStore.onNetworkAvailable(application);
            GlobalConfigHelper.syncGlobalConfig(AppContextHolder.getAppId());
        }
    }
}
