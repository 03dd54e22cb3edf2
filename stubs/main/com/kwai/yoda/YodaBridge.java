// Stand-in for Yoda's YodaBridge (the maker's hybrid web container library, not served by any Maven
// registry): holds the config that Yoda.initConfig installed; null until then.
package com.kwai.yoda;

public class YodaBridge {
    private static final YodaBridge INSTANCE = new YodaBridge();

    private volatile YodaInitConfig mConfig;

    private YodaBridge() {
    }

    public static YodaBridge get() {
        return INSTANCE;
    }

    public YodaInitConfig getConfig() {
        return mConfig;
    }

    void setConfig(YodaInitConfig config) {
        mConfig = config;
    }
}
