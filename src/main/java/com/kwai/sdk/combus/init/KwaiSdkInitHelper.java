/*
 * Runs SDK start-up from a KwaiSdkInitConfig. init checks the application and app id, stores the
 * config, and registers lifecycle tracking and a WebView URL handler for payment schemes. It then
 * starts local config, anti-addiction, the core and plugins, reports success to the listener, runs
 * startup tasks, sets the initialized flag and posts KwaiInitEvent. Work that needs privacy
 * consent goes through setupPrivacy: it runs now if consent is already given, otherwise once after
 * the first PrivacyAgreeEvent. That work runs inline or posted, as AppContextHolder decides.
 */
package com.kwai.sdk.combus.init;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;

import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.KwaiSdkInitConfig;
import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.ConfigProvider;
import com.kwai.sdk.combus.GlobalConfigHelper;
import com.kwai.sdk.combus.PluginManager;
import com.kwai.sdk.combus.SdkCore;
import com.kwai.sdk.combus.StartupTasks;
import com.kwai.sdk.combus.UserCenterCache;
import com.kwai.sdk.combus.cloudgame.CloudRunMode;
import com.kwai.sdk.combus.event.PrivacyAgreeEvent;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.permission.PrivacyManager;
import com.kwai.sdk.combus.rx.RxEventBus;
import com.kwai.sdk.combus.stat.AccountStatistics;
import com.kwai.sdk.combus.stat.EventReporter;
import com.kwai.sdk.combus.util.AppUtils;
import com.kwai.sdk.combus.web.WebContainer;
import com.kwai.sdk.combus.web.WebViewPool;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.antiaddiction.AntiAddictionManager;
import com.kwai.sdk.subbus.monitor.IMonitor;
import com.kwai.sdk.subbus.upgrade.IUpgrade;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicBoolean;

public class KwaiSdkInitHelper {

  private final static AtomicBoolean initialized = new AtomicBoolean(false);

  public static boolean isInitialized() {
    return initialized.get();
  }

  public static void init(KwaiSdkInitConfig initConfig) {
    Logger.debug("KwaiSdkInitHelper", "init()");
    // A null config or application is only logged; no listener is called, since the config that
    // would hold it may itself be missing.
    if (initConfig == null || initConfig.getApplication() == null) {
      Logger.info("KwaiSdkInitHelper", "init() Application is null.");
      return;
    }
    Application application = initConfig.getApplication();
    if (initConfig.getAppInfo() == null ||
            TextUtils.isEmpty(initConfig.getAppInfo().getAppId())) {
      // Here the listener gets onError and nothing else is set up.
      initConfig.getInitListener().onError("请设置appid");
      Logger.info("KwaiSdkInitHelper", "init() AppId is empty.");
      return;
    }
    AppContextHolder.setInitConfig(initConfig);
    Logger.init(application);

    CloudRunMode.setCloudRunModeListener(initConfig.getKwaiCloudRunModeListener());
    // 初始化 Activity 生命周期监听
    ActivityTracker.getInstance().register(application);
    GlobalConfigHelper.setWebContainer(new WebContainer() {
      @Override
      public boolean shouldOverrideUrl(WebView webView, String url) {
        // A pay URL with this scheme is always consumed: it is launched with request code 100010
        // when the WebView's context is an Activity, and dropped otherwise.
        if (url.startsWith("weixin://wap/pay?")) {
          if (webView.getContext() instanceof Activity) {
            ((Activity) webView.getContext())
                    .startActivityForResult(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            , 100010);
          }
          return true;
        } else if (url.startsWith("alipay")) {
          // The install check is only logged; the launch is tried either way.
          boolean appInstalled = AppUtils.isAppInstalled(
                  webView.getContext(), "com.eg.android.AlipayGphone");
          Logger.info("KwaiSdkInitHelper", "appInstalled : " + appInstalled);
          try {
            ((Activity) webView.getContext()).startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

            return true;
          } catch (Exception e) {
            // Any launch failure, including a ClassCastException from a context that is not an
            // Activity, falls through to false, so the WebView loads the URL itself.
            Logger.error("KwaiSdkInitHelper", "ali pay exception : " + e.getMessage(), e);
          }
        }

        // Every other URL is left to the WebView.
        return false;
      }
    });

    // 初始化 本地配置框架
    AzerothInitHelper.init(application);
    // 初始化 反沉迷框架
    AntiAddictionManager.getInstance().register();
    SdkCore.getInstance().init();
    // 初始化隐私模块
    setupPrivacy();

    // 初始化插件
    PluginManager.getInstance().init();

      PluginManager.getPlugin(IMonitor.class).init();

    AccountStatistics.logEvent("allin_sdk_launch");
    AccountStatistics.logEvent("allin_sdk_init");
    // The listener hears success before StartupTasks run and before the flag below is set, so
    // isInitialized is still false inside onSuccess.
    initConfig.getInitListener().onSuccess("ks");

    StartupTasks.run();

    // Set last, so isInitialized turns true only once every step above has run; KwaiInitEvent is
    // posted after it.
    initialized.compareAndSet(false, true);
    RxEventBus.INSTANCE.post(new KwaiInitEvent());
  }

  @Deprecated
  public static void initWithApplication(Application application) {
    AppContextHolder.setApplication(application);
    AzerothInitHelper.init(application);
    ConfigInitializer.init(application);
    ActivityTracker.getInstance().register(application);
  }

  private static Disposable privacyDisposable;

  private static void setupPrivacy() {
    if (InnerSdk.isAgreePrivacy()) {
      // The upgrade check is scheduled 5000 ms after the GID arrives, and only in this branch,
      // where consent was already given at init.
      DeviceIdInit.addGidCallback(new DeviceIdInit.GidCallback() {
        @Override
        public void onGidGet(String gid) {
          Logger.debug("KwaiSdkInitHelper", " onGidGet");
          //延迟
          AppUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
              PluginManager.getPlugin(IUpgrade.class).checkUpgrade(true);
            }
          }, 5000);
        }
      });
      initAfterPrivacy();

    } else {
      // The null check keeps a repeated init from subscribing twice while consent is pending.
      if (privacyDisposable == null) {
        privacyDisposable = RxEventBus.INSTANCE.observe(
                PrivacyAgreeEvent.class, RxEventBus.THREAD_MAIN)
                .subscribe(new Consumer<PrivacyAgreeEvent>() {
                  @Override
                  public void accept(PrivacyAgreeEvent privacyAgreeEvent) throws Exception {
                    Logger.info("KwaiSdkInitHelper", " PrivacyAgreeEvent userClick:" +
                            privacyAgreeEvent.userClick);
                    // Disposing on the first event makes the deferred init run only once, even if
                    // the event is posted again.
                    if (privacyDisposable != null && !privacyDisposable.isDisposed()) {
                      privacyDisposable.dispose();
                    }
                    privacyDisposable = null;
                    initAfterPrivacy();
                  }
                });
      }
      // Asks for consent when PrivacyManager decides it is needed; the subscription above then
      // finishes the work.
      PrivacyManager.requestIfNeeded();
    }

  }

  private static void initAfterPrivacy() {
    // Runs on the calling thread when the config asks for synchronous init, otherwise posted
    // through AppUtils.
    if (AppContextHolder.shouldInitSynchronously()) {
      privacyAgreeInit(true);
    } else {
      AppUtils.post(
              new Runnable() {
                @Override
                public void run() {
                  privacyAgreeInit(false);
                }
              });
    }
  }


  /**
   * 隐私同意时的耗时初始化
   */
  private static void privacyAgreeInit(boolean sync) {
    // The flag sync only marks in the log whether this ran inline.
    long time = SystemClock.elapsedRealtime();
    // 初始化安全模块
    DeviceIdInit.refreshOaid();
    // The OAID is looked up just above, before the security module starts; initSecurity acts only
    // on its first call, and its callback tries the OAID again whether it succeeds or fails.
    DeviceIdInit.initSecurity();
    // Event reporting starts only once a GID is known; if one is already stored, this callback
    // runs right here.
    DeviceIdInit.addGidCallback(new DeviceIdInit.GidCallback() {
      @Override
      public void onGidGet(String gid) {
        EventReporter.getInstance().prepare();
        EventReporter.getInstance().start();
      }
    });
    ConfigInitializer.init(AppContextHolder.getApplication());
    GlobalConfigHelper.syncGlobalConfig(AppContextHolder.getAppId());
    ConfigProvider.getInstance().sync();
    // A saved session: the user center's config is cached before its first open.
    if (KwaiAccountManager.getInstance().isLoggedIn()) {
      UserCenterCache.getInstance().fetchUserCenter();
    }
    // Preloading is posted rather than run inline, so the cost logged below does not include it.
    AppUtils.post(new Runnable() {
      @Override
      public void run() {
        WebViewPool.getInstance().preload(AppContextHolder.getApplication());
      }
    });
    Logger.debug("KwaiSdkInitHelper", " privacyAgreeInit cost:" +
            (SystemClock.elapsedRealtime() - time) + "ms "+ sync);
  }
}
