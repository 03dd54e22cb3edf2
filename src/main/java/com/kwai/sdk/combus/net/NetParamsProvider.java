/*
 * Derives every server address from one base URL, read from a system property at each call.
 * Changing the property therefore redirects later requests and page addresses without a restart.
 * getCommonParams builds a new map on each call from the app id, the device id, the OS and the
 * locale. The H5 login address carries the result page's address as a query parameter, so the
 * login flow can recognise the page it ends on.
 */
package com.kwai.sdk.combus.net;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Addresses and common parameters of the game server. The server's base URL is the one setting:
 * the system property {@link #KEY_SERVER_URL}, default {@link #DEFAULT_SERVER_URL}. Every page
 * address below hangs off that base URL.
 */
public class NetParamsProvider {

    public static final String KEY_SERVER_URL = "kwai.sdk.server.url";

    public static final String DEFAULT_SERVER_URL = "https://game.video-main.example/";

    /**
     * Read at each call, always ending with "/".
     */
    public static String getBaseUrl() {
        String url = System.getProperty(KEY_SERVER_URL);
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_SERVER_URL;
        }
        // A value without a trailing slash gains one, so relative paths such as
        // "game/protocol/user" join onto it correctly. A missing or empty property gives the
        // default.
        return url.endsWith("/") ? url : url + "/";
    }

    public static boolean isDefaultServer() {
        // Holds when the property is unset because the default already ends with "/", so
        // getBaseUrl returns it unchanged.
        return DEFAULT_SERVER_URL.equals(getBaseUrl());
    }

    /**
     * Sent with the requests that ask for them.
     */
    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", AppContextHolder.getAppId());
        if (AppContextHolder.getContext() != null) {
            // "did" is left out when there is no context yet, rather than failing.
            params.put("did", DeviceUtil.getDeviceId(AppContextHolder.getContext()));
        }
        params.put("os", "android");
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        // The tag is language-country, such as "zh-CN"; a locale with no country gives a trailing
        // dash, such as "en-".
        params.put("language", Locale.getDefault().getLanguage() + '-' + Locale.getDefault().getCountry());
        return params;
    }

    /**
     * The page the H5 login ends on; the login view watches for it.
     */
    public static String getH5LoginRedirectUrl() {
        return getBaseUrl() + "game/h5/login/result";
    }

    public static String getH5LoginUrl(String scope) {
        // A null scope is sent as an empty parameter. Uri.Builder encodes each value, so the
        // nested redirect address stays intact.
        return Uri.parse(getBaseUrl() + "game/h5/login").buildUpon()
                .appendQueryParameter("app_id", AppContextHolder.getAppId())
                .appendQueryParameter("scope", scope == null ? "" : scope)
                .appendQueryParameter("redirect_uri", getH5LoginRedirectUrl())
                .build().toString();
    }

    public static String getUserProtocolUrl() {
        return getBaseUrl() + "game/protocol/user";
    }

    public static String getPermissionProtocolUrl() {
        return getBaseUrl() + "game/protocol/permission";
    }

    public static String getAccountLogoutUrl() {
        return getBaseUrl() + "game/account/logout";
    }
}
