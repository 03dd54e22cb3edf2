/*
 * Sets up the hybrid web framework once per process, with a fixed list of cookie hosts and a map
 * of allowed JS bridge hosts. The lazy holder creates the singleton on the first getInstance call.
 * initYoda takes the application from Azeroth's common params and falls back to
 * KwaiSdk.getApplication(). If both are null it logs and returns with initialized still false, so
 * a later call can retry.
 */
package com.kwai.sdk.facesdk;

import android.app.Application;

import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.yoda.Yoda;
import com.kwai.yoda.YodaInitConfig;
import com.kwai.yoda.util.Supplier;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

public class YodaInitializer {

    /**
     * Set only after initConfig returns, so a skipped attempt leaves it false.
     */
    private boolean initialized;

    /**
     * The JVM initializes this holder class once, on the first getInstance call, with no explicit
     * lock.
     */
    private static class InstanceHolder {
        private static YodaInitializer instance = new YodaInitializer();
    }

    private YodaInitializer() {

    }

    public static YodaInitializer getInstance() {
        return YodaInitializer.InstanceHolder.instance;
    }

    private List<String> getCookieHostList() {
        // The host list is rebuilt on each call, because the cookie supplier below calls this from
        // its get().
        return Arrays.asList(new String[]{
                "shortvideo-app.example",
                "media-share.example",
                "game-center.example",
                "node-account-qa.test.media-share.example",
                "node-account-dev1.test.media-share.example"
        });
    }

    private Map<String, List<String>> getJsBridgeApiMap() {
        Map<String, List<String>> map = new HashMap<>();
        // Each host maps to the single pattern ".*", which as a regex matches any name.
        map.put("game-center.example", Collections.singletonList(".*"));
        map.put("media-share.example", Collections.singletonList(".*"));
        map.put("shortvideo-app.example", Collections.singletonList(".*"));
        return map;
    }

    public void initYoda() {
        Application application = Azeroth.get().getInitParams().getCommonParams().getContext();
        if (application == null) {
            application = KwaiSdk.getApplication();
        }
        if (application == null) {
            Logger.log("Yoda", "application is null");
            return;
        }
        if (initialized) {
            Logger.log("Yoda", "has init");
            return;
        }
        //初始化Yoda
        Yoda.get().initConfig(application, new YodaInitConfig.Builder(application)
                .setDebugLevel(1)
                .setDownloadHttpClient(new OkHttpClient())
                .setHybridRequestEnableSupplier(new Supplier<Boolean>() {
                    @Override
                    public Boolean get() {
                        // Always returns true, so hybrid requests stay enabled.
                        return true;
                    }
                })
                .setGlobalCookieHostList(new Supplier<Collection<String>>() {
                    @Override
                    public Collection<String> get() {
                        return getCookieHostList();
                    }
                })
                .setGlobalJsBridgeApiMap(new Supplier<Map<String, List<String>>>() {
                    @Override
                    public Map<String, List<String>> get() {
                        return getJsBridgeApiMap();
                    }
                })
                .build());
        // Set after initConfig, so an early return above leaves a later call free to initialize.
        initialized = true;

    }
}
