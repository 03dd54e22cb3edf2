/*
 * Singleton cache of the pay config: sync asks the game server for it, and getConfig hands out
 * whatever is cached at that moment.
 */
package com.kwai.sdk.combus;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.pay.PayService;
import com.kwai.sdk.subbus.pay.model.PayConfig;

import io.reactivex.functions.Consumer;

/**
 * Holds the pay config the game server gave. PayConfig.EMPTY until one arrives.
 */
public class ConfigProvider {

    private static final String TAG = "ConfigProvider";

    private static final ConfigProvider INSTANCE = new ConfigProvider();

    /**
     * Volatile, so a config replaced by sync is seen by readers on any thread without a lock.
     */
    private volatile PayConfig config = PayConfig.EMPTY;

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

    /**
     * Asks the game server for the game's pay config; a failed answer keeps the one held.
     */
    public void sync() {
        // Each call sends a new request and drops its Disposable; with two calls in flight, the
        // successful answer that arrives last wins.
        KwaiHttp.ins().getService(PayService.class)
                .getPayConfig()
                .compose(RxSchedulers.<PayConfig>ioToMain())
                .subscribe(new Consumer<PayConfig>() {
                    @Override
                    public void accept(PayConfig payConfig) throws Exception {
                        Logger.debug(TAG, "pay config : " + payConfig);
                        if (payConfig.isSuccess()) {
                            config = payConfig;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.debug(TAG, "pay config fail : " + throwable);
                    }
                });
    }
}
