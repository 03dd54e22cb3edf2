/*
 * Builds the start and result events of an authorization flow. Both share an "oauth_type" ("app"
 * or "h5") and an "id" parameter, and the result event adds a "result" code.
 */
package com.kwai.sdk.combus.stat;

import java.util.HashMap;
import java.util.Map;

/**
 * 授权流程统计：开始与结果，分 app 授权和 H5 授权
 */
public class OauthStatistics {

    static final String EVENT_START = "allin_sdk_oauth_start";
    static final String EVENT_RESULT = "allin_sdk_oauth_result";

    /**
     * @param appOauth true for the oauth through the video app, false for the H5 page
     * @param id       the request's scope (app) or event id (H5)
     */
    public static void reportStart(boolean appOauth, String id) {
        AccountStatistics.logEvent(EVENT_START, params(appOauth, id));
    }

    public static void reportResult(boolean appOauth, int result, String id) {
        Map<String, String> params = params(appOauth, id);
        // Added as a decimal string, for example -1 becomes "-1".
        params.put("result", String.valueOf(result));
        AccountStatistics.logEvent(EVENT_RESULT, params);
    }

    private static Map<String, String> params(boolean appOauth, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("oauth_type", appOauth ? "app" : "h5");
        // A null id is sent as "".
        params.put("id", id == null ? "" : id);
        return params;
    }
}
