package com.kwai.sdk.combus;

import android.content.Context;

/**
 * Local store of the config files, told by GlobalConfigHelper when a config sync finds no network
 * and when the network is back.
 */
public class ConfigFileStore {

    public static void onNetworkUnavailable(Context context) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void onNetworkAvailable(Context context) {
        throw new UnsupportedOperationException("issue 3");
    }
}
