/*
 * Keeps one pending flag in the "all_config_channel" preferences file through SpUtils: "1" means a
 * sync is still owed, "" means none.
 */
package com.kwai.sdk.combus;

import android.content.Context;

import com.kwai.sdk.combus.util.SpUtils;

/**
 * Local store of the config state, told by GlobalConfigHelper when a config sync finds no network
 * and when the network is back, so that a sync left pending is done on the next start.
 */
public class ConfigFileStore {

    private static final String FILE = "all_config_channel";
    private static final String KEY_SYNC_PENDING = "KEY_SYNC_PENDING";

    public static void onNetworkUnavailable(Context context) {
        SpUtils.putString(context, FILE, KEY_SYNC_PENDING, "1");
    }

    public static void onNetworkAvailable(Context context) {
        SpUtils.putString(context, FILE, KEY_SYNC_PENDING, "");
    }

    public static boolean isSyncPending(Context context) {
        // Any stored value other than "1", including the default "" for a key never written, reads
        // as not pending.
        return "1".equals(SpUtils.getString(context, FILE, KEY_SYNC_PENDING, ""));
    }
}
