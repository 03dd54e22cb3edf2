// Stand-in for Yoda's entry point Yoda (the maker's hybrid web container library, not served by any
// Maven registry): initConfig hands the config to YodaBridge, where the yoda helpers read it.
package com.kwai.yoda;

import android.app.Application;

public class Yoda {
    private static final Yoda INSTANCE = new Yoda();

    private Yoda() {
    }

    public static Yoda get() {
        return INSTANCE;
    }

    /**
     * A later call replaces the earlier config.
     */
    public void initConfig(Application application, YodaInitConfig config) {
        YodaBridge.get().setConfig(config);
    }
}
