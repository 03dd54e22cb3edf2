/*
 * Static facade that forwards every call to a shared helper or singleton. Calls that need a
 * Context read it from AppContextHolder at the moment of each call. It groups activity-lifecycle
 * and foreground listeners, privacy state, process and WebView setup, SharedPreferences access,
 * thread dispatch, ad monitoring events, resource and screen lookups, dialogs, user-info queries
 * and a test network request. The class keeps no fields of its own; all state lives in
 * ActivityTracker, PrivacyManager, SpUtils and the other helpers it delegates to.
 */
package com.kwai.sdk;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.kwai.sdk.combus.AppForegroundChangeListener;
import com.kwai.sdk.combus.KwaiActivityLifecycleListener;
import com.kwai.sdk.combus.PluginManager;
import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.stat.AccountStatistics;
import com.kwai.sdk.combus.util.SpUtils;
import com.kwai.sdk.combus.util.ViewUtil;
import com.kwai.sdk.combus.util.AppUtils;
import com.kwai.sdk.combus.util.NetworkUtils;
import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.combus.util.DialogUtil;
import com.kwai.sdk.combus.view.JavaCalls;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.combus.rx.RxEventBus;
import com.kwai.sdk.combus.permission.PrivacyManager;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.account.login.bean.PassportInfo;
import com.kwai.sdk.subbus.account.login.listeners.IUserQueryResponseListener;
import com.kwai.sdk.subbus.monitor.IMonitor;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Consumer;

import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class InnerSdk {

    /**
     * Creates an object reflectively from a class name through JavaCalls, so callers can reach
     * optional classes without a compile-time dependency; the result is cast to whatever T the
     * call site expects.
     */
    public static <T> T newInstance(String className, Object... args) {
        return JavaCalls.newInstance(className, args);
    }

    /**
     * Listeners are held by the ActivityTracker singleton, so each register call should be paired
     * with the matching unregister to release the listener.
     */
    public static void registerForegroundChangeListener(AppForegroundChangeListener listener) {
        ActivityTracker.getInstance().addForegroundListener(listener);
    }

    public static void unregisterForegroundChangeListener(AppForegroundChangeListener listener) {
        ActivityTracker.getInstance().removeForegroundListener(listener);
    }

    public static void registerActivityLifecycleListener(KwaiActivityLifecycleListener listener) {
        ActivityTracker.getInstance().addLifecycleListener(listener);
    }

    public static void unregisterActivityLifeCycleListener(KwaiActivityLifecycleListener listener) {
        ActivityTracker.getInstance().removeLifecycleListener(listener);
    }

    public static Activity getCurrentForegroundActivity() {
        return ActivityTracker.getInstance().getCurrentActivity();
    }

    public static boolean isAgreePrivacy() {
        return PrivacyManager.getInstance().isAgreed();
    }

    public static boolean setPrivacyAgree() {
        return PrivacyManager.getInstance().setAgreed(false);
    }

    /**
     * Reports test mode whenever KwaiSdkEnvHelper does not report the production environment.
     */
    public static boolean isTestEnv() {
        return !KwaiSdkEnvHelper.isProductionEnv();
    }

    public static boolean isMainProcess() {
        return AppUtils.isMainProcess(AppContextHolder.getContext());
    }

    /**
     * From Android P onward, WebView refuses to share one data directory across processes, so each
     * secondary process gets a suffix equal to its process name, while the main process keeps the
     * default directory. The suffix can only be set before WebView is first used in the process; a
     * later call throws, and that exception is swallowed here, leaving the directory unchanged.
     */
    public static void setWebviewSuffix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!isMainProcess()) {
                try {
                    WebView.setDataDirectorySuffix(AppUtils.getProcessName
                            (AppContextHolder.getContext()));
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    public static boolean hasNetwork() {
        return NetworkUtils.isNetworkAvailable();
    }

    /**
     * Returns a stream of bus events of the given type, requested with the bus's main-thread
     * delivery flag.
     */
    public static <T> Observable<T> subscribeEvent(Class<T> type) {
        return RxEventBus.INSTANCE.observe(type, RxEventBus.THREAD_MAIN);
    }

    public static String getSPValue(String spName, String key, String defValue) {
        return SpUtils.get(AppContextHolder.getContext(), spName, key, defValue);
    }

    /**
     * The overload is picked by the default's type: getSPValue("cfg", "k", 0L) reads a long, while
     * a plain 0 reads an int.
     */
    public static long getSPValue(String spName, String key, long defaultValue) {
        return SpUtils.get(AppContextHolder.getContext(), spName, key, defaultValue);
    }

    public static int getSPValue(String spName, String key, int defaultValue) {
        return SpUtils.get(AppContextHolder.getContext(), spName, key, defaultValue);
    }

    /**
     * Writes synchronously; the spSaveAsync overloads below hand the same write to SpUtils'
     * asynchronous path.
     */
    public static void spSave(String spName, String key, String value) {
        SpUtils.save(AppContextHolder.getContext(), spName, key, value);
    }

    public static void spSaveAsync(String spName, String key, String value) {
        SpUtils.saveAsync(AppContextHolder.getContext(), spName, key, value);
    }

    public static void spSaveAsync(String spName, String key, long value) {
        SpUtils.saveAsync(AppContextHolder.getContext(), spName, key, value);
    }

    public static void spSaveAsync(String spName, String key, int value) {
        SpUtils.saveAsync(AppContextHolder.getContext(), spName, key, value);
    }

    public static <T> ObservableTransformer<T, T> asyncSchedulers() {
        return RxSchedulers.asyncTransformer();
    }

    public static void execute(Runnable command) {
        AppUtils.executeAsync(command);
    }

    public static void executeUI(Runnable command) {
        AppUtils.runOnUiThread(command);
    }

    /**
     * Delays are forwarded in the same unit AppUtils.executeDelayed takes; passing the same
     * Runnable to removeCallbacks cancels a pending run.
     */
    public static void executeUIDelay(Runnable command, long timeDelay) {
        AppUtils.executeDelayed(command, timeDelay);
    }

    public static void removeCallbacks(Runnable command) {
        AppUtils.removeTask(command);
    }

    /**
     * Reward videos produce two reports on the same monitor plugin: the dedicated reward-video
     * report first, then the generic ad_event carrying the channel.
     */
    public static void rewardVideoShow(String channel) {
        Logger.log("InnerSdk", "rewardVideoShow()" + " channel = " + channel);
        IMonitor iMonitor = PluginManager.getPlugin(IMonitor.class);
        iMonitor.reportRewardVideoShow();
        sendMonitorEvent(iMonitor, channel);

    }

    /**
     * Plain ad videos send only the generic ad_event, without the reward-video report.
     */
    public static void adVideoShow(String channel) {
        Logger.log("InnerSdk", "adVideoShow()" + " channel = " + channel);
        sendMonitorEvent(PluginManager.getPlugin(IMonitor.class), channel);
    }

    /**
     * Wraps the channel in a one-key JSON object and emits it under the fixed event name ad_event.
     * With org.json on Android, a null channel removes the key, so the event is sent with an empty
     * object.
     */
    private static void sendMonitorEvent(IMonitor iMonitor, String channelName) {
        try {
            JSONObject object = new JSONObject();
            object.put("channel", channelName);
            iMonitor.onMonitorEvent("ad_event", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static String readAssetConfigs(String name) {
        return ResourceUtil.readAsset(AppContextHolder.getContext(), name);
    }

    public static Properties getProperties(String filename) {
        return ResourceUtil.getProperties(AppContextHolder.getContext(), filename);
    }

    /**
     * Resource getters resolve a resource name to its generated integer id through the application
     * context, so resources can be referenced by string at runtime.
     */
    public static int getDrawable(String drawable) {
        return ResourceUtil.getDrawableId(AppContextHolder.getContext(), drawable);
    }

    public static int getStringId(String stringName) {
        return ResourceUtil.getStringId(AppContextHolder.getContext(), stringName);
    }

    public static int getLayout(String layout) {
        return ResourceUtil.getLayoutId(AppContextHolder.getContext(), layout);
    }

    public static int getId(String id) {
        return ResourceUtil.getId(AppContextHolder.getContext(), id);
    }

    public static Point getRealScreenSize() {
        return ViewUtil.getRealScreenSize(AppContextHolder.getContext());
    }

    public static int getScreenWidth() {
        return ViewUtil.getScreenWidth(AppContextHolder.getContext());
    }

    public static int getScreenHeight() {
        return ViewUtil.getScreenHeight(AppContextHolder.getContext());
    }

    /**
     * Unlike px2dp, this conversion passes no Context to ViewUtil.
     */
    public static int dp2px(float dp) {
        return ViewUtil.dp2px(dp);
    }

    public static int px2dp(float px) {
        return ViewUtil.px2dp(AppContextHolder.getContext(), px);
    }

    public static void showDialog(String title, String message, String btnText, View.OnClickListener clickListener) {
        DialogUtil.showDialog(title, message, btnText, clickListener);
    }

    /**
     * The listener is handed to KwaiAccountManager, which delivers the query result to it.
     */
    public static void sdkQueryUserInfo(IUserQueryResponseListener listener) {
        KwaiAccountManager.getInstance().requestUserInfo(listener);
    }

    //测试
    public static void testUrl(String url, final OnTestUrlListener onTestUrlListener) {
        // Sends a passport query to the given URL through the PassportService interface, with the
        // request running off the main thread via the async transformer. Both callbacks pass the
        // same fixed message, so only the choice of onSuccess or onFail tells the caller the
        // outcome; the PassportInfo body is ignored.
        KwaiHttp.ins()
                .getService(PassportService.class)
                .queryPassport(url)
                .compose(RxSchedulers.<PassportInfo>asyncTransformer())
                .subscribe(
                        new Consumer<PassportInfo>() {
                            @Override
                            public void accept(PassportInfo passportInfo) throws Exception {
                                onTestUrlListener.onSuccess("测试重定向和server错误请求，抓包和看logger平台");
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                onTestUrlListener.onFail("测试重定向和server错误请求，抓包和看logger平台");
                            }
                        });
    }

    /**
     * Forwards an arbitrary key/value map unchanged to the account statistics reporter.
     */
    public static void reportCommon(Map<String, Object> map) {
        AccountStatistics.report(map);
    }


}
