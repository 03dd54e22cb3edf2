/*
 * Holds the game server's pay settings as two integers parsed by Gson, on top of the fields of the
 * common response base class.
 */
package com.kwai.sdk.subbus.pay.model;

import com.google.gson.annotations.SerializedName;
import com.kwai.sdk.combus.bean.KwaiCommomResponse;

/**
 * 支付配置，from the game server (/game/pay/config, ConfigProvider.sync at init).
 * payCode picks the pay type (0, 1, or 2 when the pay plugin is supported); pluginMode 1 turns
 * on the plug-in path.
 */
public class PayConfig extends KwaiCommomResponse {

    /**
     * No config. Compared by identity in PayDispatcher, which then uses pay type 1.
     */
    public static final PayConfig EMPTY = new PayConfig(1, 0);

    @SerializedName("payCode")
    private int payCode;

    @SerializedName("pluginMode")
    private int pluginMode;

    /**
     * Builds EMPTY with payCode 1 and pluginMode 0, which is not the 1 that turns on the plug-in
     * path.
     */
    public PayConfig(int payCode, int pluginMode) {
        this.payCode = payCode;
        this.pluginMode = pluginMode;
    }

    public int getPayCode() {
        return payCode;
    }

    public int getPluginMode() {
        return pluginMode;
    }

    @Override
    public String toString() {
        return "PayConfig{" +
                "payCode=" + payCode +
                ", pluginMode=" + pluginMode +
                '}';
    }
}
