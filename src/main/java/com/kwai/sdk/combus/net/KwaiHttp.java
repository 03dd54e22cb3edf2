/*
 * Builds one OkHttpClient for the process and wraps it in a Retrofit, which getService uses to
 * create API proxies. getRetrofit rebuilds the Retrofit whenever the current base URL string
 * differs from the one it was built with. It keeps the same client, so cookies, timeouts and
 * metrics carry over. The cookie methods write straight into that client's cookie jar, which
 * changes later requests to the given path.
 */
package com.kwai.sdk.combus.net;

import android.util.Pair;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the game server: RxJava 2 call adapter, Gson converter, KwaiCookieJar for
 * cookies and NetworkListener.FACTORY for per-call metrics. The base URL comes from
 * NetParamsProvider; when that setting changes, the next getService builds a new Retrofit on it.
 */
public class KwaiHttp {

    private static final KwaiHttp INSTANCE = new KwaiHttp();

    private final KwaiCookieJar cookieJar = new KwaiCookieJar();
    private final OkHttpClient client;
    private Retrofit retrofit;

    private KwaiHttp() {
        // The 15-second limits apply separately to connecting, reading and writing.
        client = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .eventListenerFactory(NetworkListener.FACTORY)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public static KwaiHttp ins() {
        return INSTANCE;
    }

    public <T> T getService(Class<T> service) {
        return getRetrofit().create(service);
    }

    /**
     * synchronized so that reading the URL, comparing it and rebuilding happen as one step, and
     * two threads never build competing Retrofits.
     */
    private synchronized Retrofit getRetrofit() {
        String baseUrl = NetParamsProvider.getBaseUrl();
        // Example: if the system property is set after a first call, the next call sees a
        // different string and builds a new Retrofit; calls with the same URL reuse the old one.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Adds a cookie sent with every request to that path, e.g. "/game/logout".
     */
    public void addCookie(String path, String name, String value) {
        cookieJar.saveCookie(path, new Pair<>(name, value));
    }

    public void removeCookie(String path, String name) {
        cookieJar.removeCookie(path, name);
    }
}
