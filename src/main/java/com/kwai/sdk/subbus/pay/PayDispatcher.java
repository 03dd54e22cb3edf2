/*
 * A single shared dispatcher hands each payment request to a PayPlugin fetched from PluginManager
 * by an int key. In cloud run mode key 0 is used directly; otherwise resolvePayType maps the
 * configured pay code to key 0, 1 or 2, a statistics call records whether plugin mode is on
 * together with that key, and the chosen plugin receives payInfo and listener. The ConfigProvider
 * instance is kept from construction, but its config is fetched again on every call.
 */
package com.kwai.sdk.subbus.pay;

import com.kwai.sdk.KwaiPayResultListener;
import com.kwai.sdk.combus.ConfigProvider;
import com.kwai.sdk.combus.PluginManager;
import com.kwai.sdk.combus.cloudgame.CloudRunMode;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.statistics.PayStatistics;
import com.kwai.sdk.combus.util.AppUtils;
import com.kwai.sdk.subbus.pay.model.KwaiPayInfo;
import com.kwai.sdk.subbus.pay.model.PayConfig;

/**
 * 支付管理器
 * 分发器
 */
public class PayDispatcher {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final PayDispatcher INSTANCE = new PayDispatcher();

    private final ConfigProvider configProvider;

    private PayDispatcher() {
        configProvider = ConfigProvider.getInstance();
    }

    public static PayDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * 获取 支付类型
     */
    private int resolvePayType() {
        // Mapping: EMPTY config gives 1; pay code 0 gives 0; pay code 2 gives 2 only when
        // AppUtils.isPayPluginSupported() is true, else 1; any other code, e.g. 1 or 5, gives 1,
        // so 1 is the fallback key.
        PayConfig payConfig = configProvider.getConfig();
        // Identity comparison with the EMPTY sentinel: a different PayConfig object is treated as
        // real config even if its fields are empty.
        if (payConfig == PayConfig.EMPTY) {
            Logger.info("PayDispatcher", " pay config is null");
            return 1;
        }
        Logger.info("PayDispatcher", " payConfig.getPayCode() : " + payConfig.getPayCode());
        switch (payConfig.getPayCode()) {
            case 0:
                return 0;
            case 2:
                if (AppUtils.isPayPluginSupported()) {
                    return 2;
                } else {
                    return 1;
                }
            default:
                return 1;
        }
    }

    /**
     * 是否支付插件化
     */
    private boolean isPayPluginEnabled() {
        // Only a plugin mode of exactly 1 counts as enabled; every other value takes the
        // non-plugin branch in pay.
        return configProvider.getConfig().getPluginMode() == 1;
    }

    /**
     * 支付
     *
     * @param payInfo  支付参数
     * @param listener 支付回调
     */
    public void pay(KwaiPayInfo payInfo, KwaiPayResultListener listener) {

        // Cloud mode skips resolvePayType and the pay statistics and always asks for plugin key 0.
        if (CloudRunMode.isOn()) {
            PayPlugin plugin = PluginManager.getPlugin(PayPlugin.class, 0);
            plugin.pay(payInfo, listener);

        } else {
            int payType = resolvePayType();

            // Both branches fetch the plugin by the same payType; they differ only in the first
            // argument to reportPay, 1 for plugin mode and 0 otherwise.
            if (isPayPluginEnabled()) {
                PayStatistics.reportPay(1, payType);

                PayPlugin plugin = PluginManager.getPlugin(PayPlugin.class, payType);
                plugin.pay(payInfo, listener);
                // Logged after plugin.pay returns, so the class shown is the one that actually
                // received the request.
                Logger.debug("PayDispatcher", "plugin : " + plugin.getClass() + " , payType :" + payType);
            } else {
                PayStatistics.reportPay(0, payType);

                PayPlugin plugin = PluginManager.getPlugin(PayPlugin.class, payType);
                plugin.pay(payInfo, listener);
                Logger.debug("PayDispatcher", "plugin : " + plugin.getClass() + " , payType :" + payType);
            }
        }
    }
}
