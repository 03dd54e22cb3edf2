/*
 * Reports user actions on the login pop-up as one event name, with the action and an optional
 * value as parameters.
 */
package com.kwai.sdk.combus.stat;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录弹窗的用户行为上报（show / cancel / popup_show ...）
 */
public class UploadEvent {

    static final String EVENT = "allin_sdk_login_popup_action";

    public static void report(String action) {
        // An action with no value sends "" as its value.
        reportWithValue(action, "");
    }

    public static void reportWithValue(String action, String value) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("value", value == null ? "" : value);
        AccountStatistics.logEvent(EVENT, params);
    }
}
