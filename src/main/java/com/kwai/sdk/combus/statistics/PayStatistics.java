/*
 * Builds pay-related statistics events, sending the integer arguments as decimal-string
 * parameters.
 */
package com.kwai.sdk.combus.statistics;

import com.kwai.sdk.combus.stat.AccountStatistics;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付相关统计
 */
public class PayStatistics {

    static final String EVENT_PAY = "allin_sdk_pay";
    static final String EVENT_COUPON_DESK_CLOSE = "allin_sdk_coupon_desk_close";

    /**
     * @param plugin  1 when the pay goes through PayPlugin, 0 through IPay
     * @param payType the resolved pay type
     */
    public static void reportPay(int plugin, int payType) {
        Map<String, String> params = new HashMap<>();
        params.put("plugin", String.valueOf(plugin));
        // For example plugin 1 with payType 2 gives {"plugin": "1", "type": "2"}.
        params.put("type", String.valueOf(payType));
        AccountStatistics.logEvent(EVENT_PAY, params);
    }

    /**
     * @param closeType 0 the close button, 2 the back key
     */
    public static void reportCouponDesk(int closeType) {
        Map<String, String> params = new HashMap<>();
        params.put("close_type", String.valueOf(closeType));
        // Only the code is sent. The mapping from code to close action lives with the caller.
        AccountStatistics.logEvent(EVENT_COUPON_DESK_CLOSE, params);
    }
}
