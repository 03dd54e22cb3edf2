package com.kwai.sdk.combus;

import com.kwai.sdk.subbus.pay.model.PayConfig;

/**
 * Holds the pay config the game server gave. PayConfig.EMPTY until one arrives.
 */
public class ConfigProvider {

    private static final ConfigProvider INSTANCE = new ConfigProvider();

    private PayConfig config = PayConfig.EMPTY;

    private ConfigProvider() {
    }

    public static ConfigProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Never null.
     */
    public PayConfig getConfig() {
        return config;
    }
}
