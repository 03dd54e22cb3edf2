/*
 * Callback that receives the openIds of one lookup as a single map.
 */
package com.kwai.sdk.subbus.account;

import java.util.Map;

/**
 * openId 查询回调
 */
public interface OpenIdCallback {
    void onResult(Map<String, String> openIds);
}
