/*
 * Turns named events with optional parameters into EventReporter.Event objects and queues them.
 * logEvent is the single builder that every report helper calls. It converts each value to a
 * string, merges in the current common parameters from StatisticsParams, stamps the client time,
 * app id and gid, and adds the device id and OAID only when a context exists and identifier
 * collection is on. Queued events wait inside EventReporter until it starts. onSecurityReady
 * triggers a flush, and onConfigUpdated refreshes the cached collection switch.
 */
package com.kwai.sdk.combus.stat;

import android.content.Context;

import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.GlobalConfigHelper;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.statistics.StatisticsParams;
import com.kwai.sdk.combus.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件统计。Every reporting method here (and PayStatistics, OauthStatistics, UploadEvent,
 * ReportManager) ends in {@link #logEvent(String, Map)}, which builds the event and hands it to
 * {@link EventReporter}; events are sent once EventReporter has started.
 */
public class AccountStatistics {

    private static final String TAG = "AccountStatistics";

    /**
     * Name of the event sent by {@link #report(Map)}, whose map carries no name.
     */
    static final String EVENT_COMMON = "allin_sdk_common_event";
    static final String EVENT_LOGIN = "allin_sdk_login_result";

    /**
     * Whether device identifiers go into events; read from the global config, refreshed by
     * onConfigUpdated.
     */
    private static volatile Boolean sCollectIdentifiers;

    public static void logEvent(String action) {
        logEvent(action, null);
    }

    /**
     * The one method that builds and queues an event. Values are sent as strings; a null map
     * means no parameters.
     */
    public static void logEvent(String action, Map<String, ?> params) {
        // A fresh map is built on every call. Null values become "" and all others go through
        // String.valueOf, so {"level": 3, "x": null} is sent as {"level": "3", "x": ""}.
        Map<String, String> values = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                values.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        // Common parameters are added after the caller's, so on a shared key such as "pay_load"
        // the common value wins.
        values.putAll(StatisticsParams.getCommonParams());

        EventReporter.Event event = new EventReporter.Event();
        event.setAction(action);
        event.setParams(values);
        // Milliseconds at the time the event is built, not when it is sent.
        event.setClientTime(System.currentTimeMillis());
        event.setAppId(AppContextHolder.getAppId());
        event.setGlobalId(DeviceUtil.getGlobalId());
        Context context = AppContextHolder.getContext();
        // Without a context, or with collection off, deviceId and oaid stay null in the event.
        if (context != null && isCollectIdentifiers()) {
            event.setDeviceId(DeviceUtil.getDeviceId(context));
            event.setOaid(DeviceUtil.getOAID());
        }
        Logger.debug(TAG, "logEvent " + action + " " + values);
        // add also calls flush, so once reporting has started each event goes out immediately.
        EventReporter.getInstance().add(event);
    }

    public static void report(String action) {
        logEvent(action, null);
    }

    public static void report(String action, Map<String, String> params) {
        logEvent(action, params);
    }

    /**
     * Sends the map as the parameters of the common event.
     */
    public static void report(Map<String, Object> params) {
        logEvent(EVENT_COMMON, params);
    }

    public static void reportEvent(String action) {
        logEvent(action, null);
    }

    public static void reportEventWithParams(String action, Map<String, String> params) {
        logEvent(action, params);
    }

    public static void reportWithParams(String action, Map<String, String> params) {
        logEvent(action, params);
    }

    public static void trackEvent(String action, Map<String, String> params) {
        logEvent(action, params);
    }

    public static void onEvent(String action, Map<String, String> params) {
        logEvent(action, params);
    }

    public static void reportLogin(Map<String, String> params) {
        logEvent(EVENT_LOGIN, params);
    }

    /**
     * The security module has answered (with a gid or an error): events queued so far are sent
     * if reporting has started.
     */
    public static void onSecurityReady() {
        Logger.debug(TAG, "onSecurityReady gid:" + DeviceUtil.getGlobalId());
        // Does nothing unless EventReporter has started. Otherwise it sends whatever is queued.
        EventReporter.getInstance().flush();
    }

    /**
     * A new global config arrived: re-read whether identifiers may be collected.
     */
    public static void onConfigUpdated() {
        // Overwrites the cache, so every logEvent after this uses the new setting.
        sCollectIdentifiers = GlobalConfigHelper.isIdentifierCollectionOn();
        Logger.debug(TAG, "onConfigUpdated collectIdentifiers:" + sCollectIdentifiers);
    }

    private static boolean isCollectIdentifiers() {
        Boolean collect = sCollectIdentifiers;
        // Two threads may both read the config here. Each stores the same answer.
        if (collect == null) {
            collect = GlobalConfigHelper.isIdentifierCollectionOn();
            sCollectIdentifiers = collect;
        }
        return collect;
    }
}
