/*
 * Keeps the server's global options per app id, both in memory and in shared preferences, and
 * answers feature-switch queries from them. When the class loads, the last saved JSON is parsed
 * into the cache under the current app id. syncGlobalConfig then fetches fresh options and stores
 * a successful response in both places. It posts a ConfigUpdateEvent after storing, on a request
 * error and when offline, but not for a response whose isSuccess is false. Offline, it subscribes
 * to network changes and reruns itself once a connection returns. The getters fall back to
 * GlobalOptionBean.getDefaultPro() when there is no entry for the current app id.
 */
package com.kwai.sdk.combus;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.kwai.sdk.combus.bean.GlobalOptionBean;
import com.kwai.sdk.combus.bean.PermissionBean;
import com.kwai.sdk.combus.event.ConfigUpdateEvent;
import com.kwai.sdk.combus.event.NetworkChangeEvent;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.rx.RxEventBus;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.combus.stat.AccountStatistics;
import com.kwai.sdk.combus.util.NetworkUtils;
import com.kwai.sdk.combus.util.SpUtils;
import com.kwai.sdk.combus.web.WebContainer;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局配置助手
 *
 */
public class GlobalConfigHelper {
    /**
     * A ConcurrentHashMap lets the response callback write while getters read, with no extra
     * locking.
     */
    private final static Map<String, GlobalOptionBean> globalOptionCache = new ConcurrentHashMap<>();

    private static WebContainer webContainer;

    static {
        // Runs once, on the class's first use. If the context holder is not set yet, nothing is
        // restored, and getters return defaults until a sync succeeds.
        restoreSavedConfig();
    }

    public static void saveGlobalConfig(Context context, String config) {
        // The channel and key must match loadSavedConfig, or restoreSavedConfig will not find the
        // stored JSON.
        SpUtils.putString(context, "all_config_channel", "KEY_GLOBAL_CONFIG_ks", config);
    }

    private static String loadSavedConfig(Context context) {
        return SpUtils.getString(context, "all_config_channel", "KEY_GLOBAL_CONFIG_ks", "");
    }

    /**
     * Pending wait-for-network subscription. It is disposed and nulled on the first connected
     * event, or replaced, after disposing it, by the next offline sync.
     */
    public static Disposable networkRetryDisposable = null;

    //更新配置项，无网络时等网络恢复后重试
    public static void syncGlobalConfig(final String key) {
        // A null or empty key returns silently, and no ConfigUpdateEvent is posted.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            Logger.log("GlobalConfigHelper", "Sync config fail, because no network.");
            ConfigFileStore.onNetworkUnavailable(AppContextHolder.getContext());
            //有网络时，再重试
            if (networkRetryDisposable != null) {
                // Drops the earlier waiting subscription, so repeated offline syncs leave only one
                // network listener.
                networkRetryDisposable.dispose();
            }
            networkRetryDisposable = RxEventBus.INSTANCE.observe(NetworkChangeEvent.class, RxEventBus.THREAD_POSTING)
                    .subscribe(new Consumer<NetworkChangeEvent>() {
                        @Override
                        public void accept(NetworkChangeEvent networkChangeEvent) throws Exception {
                            // Disconnect events are ignored; the first connected event removes
                            // this listener and retries.
                            if (networkChangeEvent.connected) {
                                //删除事件监听
                                networkRetryDisposable.dispose();
                                networkRetryDisposable = null;
                                //重新尝试同步
                                syncGlobalConfig(AppContextHolder.getAppId());
                                ConfigFileStore.onNetworkAvailable(AppContextHolder.getContext());
                            }
                        }
                    });

            //事件回调
            RxEventBus.INSTANCE.post(new ConfigUpdateEvent());
            // Listeners get the event even offline, and getters then return the restored or
            // default options.
            return;
        }
        KwaiHttp.ins().getService(GameApi.class)
                .getGlobalOptions()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<GlobalOptionBean>() {
                    @Override
                    public void accept(GlobalOptionBean resp) throws Exception {
                        Logger.log("GlobalConfigHelper", "result=" + resp.toString());
                        // A response with isSuccess false is only logged; the cache, the stored
                        // JSON and the listeners are left untouched.
                        if (resp.isSuccess()) {
                            globalOptionCache.put(key, resp);
                            //持久化配置
                            saveGlobalConfig(AppContextHolder.getContext(), new Gson().toJson(resp));
                            AccountStatistics.onConfigUpdated();
                            //事件回调
                            RxEventBus.INSTANCE.post(new ConfigUpdateEvent());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.log("GlobalConfigHelper", "Sync config fail, exception=" + throwable);
                        //事件回调
                        RxEventBus.INSTANCE.post(new ConfigUpdateEvent());
                    }
                });
    }

    /**
     * 从本地缓存中读取配置项
     */
    private synchronized static void restoreSavedConfig() {
        if (AppContextHolder.getContext() == null) {
            return;
        }
        String json = loadSavedConfig(AppContextHolder.getContext());
        // The loader's default is "", so an empty result means nothing was saved.
        if (json.isEmpty()) {
            return;
        }
        parseAndCache(json);
    }


    private synchronized static void parseAndCache(String json) {
        // Malformed JSON throws and is caught here, which leaves the cache unchanged.
        try {
            GlobalOptionBean bean = new Gson().fromJson(json, GlobalOptionBean.class);
            if (bean != null) {
                // Stored under the app id current at parse time, the same key getCurrentConfig
                // reads.
                globalOptionCache.put(AppContextHolder.getAppId(), bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前游戏的配置，如果尚未设置，则用默认值
     */
    private static GlobalOptionBean getCurrentConfig() {
        // Before any restore or successful sync there is no entry, so the default options from
        // getDefaultPro are returned.
        GlobalOptionBean option = globalOptionCache.get(AppContextHolder.getAppId());
        if (option == null) {
            option = GlobalOptionBean.getDefaultPro();
        }
        return option;
    }

    public static boolean isCouponSwitchOn() {
        return getCurrentConfig().isCouponSwitch();
    }

    /**
     * 版本号列表，目前写死
     */
    public static Set<String> getSupportedVersions() {
        // Builds a new set on each call, so a caller that changes it does not affect later calls.
        Set<String> set = new HashSet<>();
        set.add("4.4.3");
        set.add("4.4.4");

        return set;
    }

    /**
     * A plain static field that getWebContainer returns as last set; it stays null until this is
     * called.
     */
    public static void setWebContainer(WebContainer container) {
        webContainer = container;
    }

    public static WebContainer getWebContainer() {
        return webContainer;
    }

    public static boolean isIdentifierCollectionOn() {
        return getCurrentConfig().isIdentifierCollection();
    }

    public static List<PermissionBean> getPermissions() {
        return getCurrentConfig().getPermissions();
    }

    public static boolean isTransferPermission() {
        return getCurrentConfig().isTransferPermission();
    }
}
