/*
 * Supplies OkHttp with cookies built fresh for each request rather than with stored server
 * cookies: saveFromResponse discards what servers send. loadForRequest builds the app id, device
 * id and language, any cookies saved for the request's exact encoded path, and the game token and
 * id when an account is logged in. saveCookie and removeCookie edit the shared static store by
 * path, so every instance sees the same entries.
 */
package com.kwai.sdk.combus.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.util.DeviceUtil;
import com.kwai.sdk.subbus.account.KwaiAccountManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * CookieJar 用于Http请求的cookie管理
 */
public class KwaiCookieJar implements CookieJar {

  /**
   * Maps path to cookie name to value; both levels are concurrent maps, and a path's inner map
   * stays even after it is emptied.
   */
  private static final Map<String, Map<String, String>> cookieStore = new ConcurrentHashMap<>();
  @Override
  public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
  }

  @Override
  public List<Cookie> loadForRequest(HttpUrl url) {
    return buildCookies(url);
  }

  private List<Cookie> buildCookies(HttpUrl httpUrl) {
    List<Cookie> cookies = new ArrayList<>();
    cookies.add(new Cookie.Builder()
            .hostOnlyDomain(httpUrl.host())
            .name("app_id").value(AppContextHolder.getAppId()).build());
    Context context = AppContextHolder.getContext();
    if (context != null) {
      cookies.add(new Cookie.Builder()
              .hostOnlyDomain(httpUrl.host())
              .name("did").value(DeviceUtil.getDeviceId(context)).build());
    }
    // Joins language and country, e.g. "en-US"; a locale without a country gives "en-".
    cookies.add(new Cookie.Builder()
            .hostOnlyDomain(httpUrl.host())
            .name("language").value(Locale.getDefault().getLanguage() + '-' +
                    Locale.getDefault().getCountry()).build());
    // Matching is by exact encoded path, so a cookie saved for "/a" is not sent to "/a/b".
    String path = httpUrl.encodedPath();
    Map<String, String> pathCookie = cookieStore.get(path);
    if (pathCookie != null) {
      for (String name : pathCookie.keySet()) {
        String value = pathCookie.get(name);
        cookies.add(new Cookie.Builder()
                .hostOnlyDomain(httpUrl.host())
                .name(name).value(value).build());
      }
    }

    // Signed-out requests stop here; account cookies are added only when the account manager
    // reports a login, and each only when its value is non-empty.
    if (!KwaiAccountManager.getInstance().isLoggedIn()) {
      return cookies;
    }
    String gameToken = KwaiAccountManager.getInstance().getAccessToken();
    String gameId = KwaiAccountManager.getInstance().getGameId();
    if (!TextUtils.isEmpty(gameToken)) {
      cookies.add(new Cookie.Builder()
              .hostOnlyDomain(httpUrl.host())
              .name("game_token").value(gameToken).build());
    }
    if (!TextUtils.isEmpty(gameId)) {
      cookies.add(new Cookie.Builder()
              .hostOnlyDomain(httpUrl.host())
              .name("game_id").value(gameId).build());
    }
    return cookies;
  }

  public void saveCookie(String path, Pair<String, String> cookieValue) {
    if (cookieStore.containsKey(path)) {
      // Saving an existing name for a path replaces its value.
      cookieStore.get(path).put(cookieValue.first, cookieValue.second);
      Logger.info("KwaiCookiejar", " cookie");
    } else {
      Map<String, String> pathCookie = new ConcurrentHashMap<>();
      cookieStore.put(path, pathCookie);
      pathCookie.put(cookieValue.first, cookieValue.second);
    }
  }

  public void removeCookie(String path, String cookieKey) {
    Map<String, String> pathCookie = cookieStore.get(path);
    if (pathCookie == null) {
      return;
    }
    pathCookie.remove(cookieKey);
  }

}
