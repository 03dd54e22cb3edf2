/*
 * Start-up options for the SDK, fixed once built: a Builder collects them through chained setters,
 * build() copies every field into a new config, and the SDK reads them back through the getters.
 * Nothing is checked at build time, so a missing Application, AppInfo or listener stays null and
 * is left to the reader to handle. Defaults are channel "ks" and float view on, with debug,
 * synchronous init and tourist login off.
 */
package com.kwai.sdk;

import android.app.Application;

import com.kwai.sdk.combus.cloudgame.KwaiCloudRunModeListener;

/**
 * 初始化配置，通过 {@link Builder} 创建后传给 {@link KwaiSdk#init(KwaiSdkInitConfig)}.
 */
public class KwaiSdkInitConfig {

    private final Application application;
    private final AppInfo appInfo;
    private final InitListener initListener;
    private final KwaiCloudRunModeListener kwaiCloudRunModeListener;
    private final String channel;
    private final boolean debug;
    private final boolean syncInit;
    private final boolean floatViewEnabled;
    private final boolean touristLoginEnabled;

    /**
     * Copies the builder's fields at construction, so setters called on the Builder after build()
     * leave this config as it was, and one Builder can build several configs.
     */
    private KwaiSdkInitConfig(Builder builder) {
        this.application = builder.application;
        this.appInfo = builder.appInfo;
        this.initListener = builder.initListener;
        this.kwaiCloudRunModeListener = builder.kwaiCloudRunModeListener;
        this.channel = builder.channel;
        this.debug = builder.debug;
        this.syncInit = builder.syncInit;
        this.floatViewEnabled = builder.floatViewEnabled;
        this.touristLoginEnabled = builder.touristLoginEnabled;
    }

    public Application getApplication() {
        return application;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public InitListener getInitListener() {
        return initListener;
    }

    public KwaiCloudRunModeListener getKwaiCloudRunModeListener() {
        return kwaiCloudRunModeListener;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * true: the privacy-gated init runs inline instead of being posted.
     */
    public boolean isSyncInit() {
        return syncInit;
    }

    public boolean isFloatViewEnabled() {
        return floatViewEnabled;
    }

    /**
     * Whether the login view offers the tourist (guest) login.
     */
    public boolean isTouristLoginEnabled() {
        return touristLoginEnabled;
    }

    /**
     * 初始化结果回调
     */
    public interface InitListener {
        void onSuccess(String channel);

        void onError(String msg);
    }

    /**
     * 游戏信息
     */
    public static class AppInfo {
        private final String appId;
        private final String appName;
        /**
         * A game live id of 0 is also what AppContextHolder.getGameLiveId answers before any
         * config is set, and it is the value the demo game passes.
         */
        private final int gameLiveId;

        public AppInfo(String appId, String appName, int gameLiveId) {
            this.appId = appId;
            this.appName = appName;
            this.gameLiveId = gameLiveId;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppName() {
            return appName;
        }

        public int getGameLiveId() {
            return gameLiveId;
        }
    }

    /**
     * Every field starts at its default, so each setter is optional; setters return this so calls
     * chain, and setting a field twice keeps the last value.
     */
    public static class Builder {
        private Application application;
        private AppInfo appInfo;
        private InitListener initListener;
        private KwaiCloudRunModeListener kwaiCloudRunModeListener;
        /**
         * Default channel when setChannel is never called; setChannel(null) stores null rather
         * than falling back to "ks".
         */
        private String channel = "ks";
        private boolean debug;
        private boolean syncInit;
        /**
         * The only option on by default, yet AppContextHolder.isFloatViewEnabled still answers
         * false while no config is set.
         */
        private boolean floatViewEnabled = true;
        /**
         * Off unless set; AppContextHolder.isTouristLoginEnabled reads it through the config held
         * there.
         */
        private boolean touristLoginEnabled;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setAppInfo(AppInfo appInfo) {
            this.appInfo = appInfo;
            return this;
        }

        public Builder setInitListener(InitListener initListener) {
            this.initListener = initListener;
            return this;
        }

        public Builder setKwaiCloudRunModeListener(KwaiCloudRunModeListener listener) {
            this.kwaiCloudRunModeListener = listener;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setSyncInit(boolean syncInit) {
            this.syncInit = syncInit;
            return this;
        }

        public Builder setFloatViewEnabled(boolean floatViewEnabled) {
            this.floatViewEnabled = floatViewEnabled;
            return this;
        }

        public Builder setTouristLoginEnabled(boolean touristLoginEnabled) {
            this.touristLoginEnabled = touristLoginEnabled;
            return this;
        }

        /**
         * Builds without validation; the config takes effect once handed to
         * AppContextHolder.setInitConfig, which also keeps its Application.
         */
        public KwaiSdkInitConfig build() {
            return new KwaiSdkInitConfig(this);
        }
    }
}
