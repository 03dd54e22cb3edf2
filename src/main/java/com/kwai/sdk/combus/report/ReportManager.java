/*
 * Passes a game's custom event straight to AccountStatistics.logEvent without changing it.
 */
package com.kwai.sdk.combus.report;

import com.kwai.sdk.combus.stat.AccountStatistics;

import java.util.Map;

/**
 * 游戏自定义事件上报（KwaiSdk.report）
 */
public class ReportManager {

    public static void report(String eventName, Map<String, String> params) {
        AccountStatistics.logEvent(eventName, params);
    }
}
