/*
 * Holds a shared map of parameters that AccountStatistics.logEvent copies into every event,
 * currently only the pay load.
 */
package com.kwai.sdk.combus.statistics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters added to every statistics event from the moment they are set (e.g. the pay load of
 * the current pay).
 */
public class StatisticsParams {

    static final String KEY_PAY_LOAD = "pay_load";

    /**
     * Guarded by its own monitor. It is read only through the copy from getCommonParams.
     */
    private static final Map<String, String> commonParams = new HashMap<>();

    /**
     * An empty pay load removes it.
     */
    public static void setPayLoad(String payLoad) {
        synchronized (commonParams) {
            // TextUtils.isEmpty is true for both null and "", so either one removes the key.
            if (TextUtils.isEmpty(payLoad)) {
                commonParams.remove(KEY_PAY_LOAD);
            } else {
                commonParams.put(KEY_PAY_LOAD, payLoad);
            }
        }
    }

    /**
     * A copy of the current parameters.
     */
    public static Map<String, String> getCommonParams() {
        synchronized (commonParams) {
            return new HashMap<>(commonParams);
        }
    }
}
