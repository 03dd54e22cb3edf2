/*
 * Sets up the Yoda web container once, through a singleton that is created lazily. initYoda takes
 * the Application from Azeroth's init params, falls back to KwaiSdk.getApplication, and stops
 * early if neither is present or if setup already ran. The config turns hybrid requests on, uses a
 * new OkHttpClient for downloads, and supplies a cookie host list and a map from host to JS bridge
 * patterns through suppliers.
 */
package com.kwai.sdk.face;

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
     * This flag is set only after initConfig returns, so an exception there leaves it false and a
     * later call tries again.
     */
    private boolean initialized;

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static YodaInitializer INSTANCE = new YodaInitializer();
    }

    private YodaInitializer() {

    }

    public static YodaInitializer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Arrays.asList returns a fixed-size list, and the suppliers below hand it out as a plain
     * Collection.
     */
    private List<String> getGlobalCookieHostList() {
        return Arrays.asList("shortvideo.example",
                "clipshare.example",
                "promo-site.example",
                "node-account-qjk.test.clipshare.example",
                "node-account-dev1.test.clipshare.example"
        );
    }

    /**
     * Each of the three hosts maps to the single pattern ".*", a regex that matches any name. The
     * two test hosts in the cookie list get no entry here.
     */
    private Map<String, List<String>> getGlobalJsBridgeApiMap() {
        Map<String, List<String>> hostJsMap = new HashMap<>();
        hostJsMap.put("promo-site.example", Collections.singletonList(".*"));
        hostJsMap.put("clipshare.example", Collections.singletonList(".*"));
        hostJsMap.put("shortvideo.example", Collections.singletonList(".*"));

        return hostJsMap;
    }

    public void initYoda() {
        // Azeroth's context is tried first, and the KwaiSdk application is used only when that is
        // null.
        Application application = Azeroth.get().getInitParams().getCommonParams().getContext();
        if(null == application) {
            application = KwaiSdk.getApplication();
        }
        if(null == application) {
            Logger.log("Yoda", "application is null");
            return;
        }
        // This check comes after the application lookup, so a call with no application logs and
        // returns without setting the flag.
        if(initialized) {
            Logger.log("Yoda", "has init");
            return;
        }
        Yoda.get().initConfig(application, new YodaInitConfig.Builder(application)
                .setDebugLevel(1)
                .setDownloadHttpClient(new OkHttpClient())
                .setHybridRequestEnableSupplier(new Supplier<Boolean>() {
                    @Override
                    public Boolean get() {
                        // Always true, so hybrid requests are never switched off.
                        return true;
                    }
                })
                .setGlobalCookieHostList(new Supplier<Collection<String>>() {
                    @Override
                    public Collection<String> get() {
                        // The supplier calls the builder on every get, so a new list or map is
                        // built each time it is asked for, not cached.
                        return getGlobalCookieHostList();
                    }
                })
                .setGlobalJsBridgeApiMap(new Supplier<Map<String, List<String>>>() {
                    @Override
                    public Map<String, List<String>> get() {
                        return getGlobalJsBridgeApiMap();
                    }
                })
                .build());
        initialized = true;
    }

}
