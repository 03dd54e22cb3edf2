/*
 * Static holder read across the SDK: setInitConfig stores the config and its Application, and the
 * getters derive app id, name, live id and option flags from that config on every call, so a later
 * setInitConfig is seen at once. Separate static sets hold the pop black list and the login
 * scopes, and a main-thread Handler, created on first use, backs post and postDelayed.
 */
package com.kwai.sdk.combus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kwai.sdk.KwaiSdkInitConfig;
import com.kwai.sdk.PermissionRequestDelegate;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the Application and the init config for the whole SDK, plus the game's small settings
 * (pop black list, login scopes, permission delegate). Everything is static; before init the
 * getters answer null, "" or false.
 */
public class AppContextHolder {

    /**
     * Volatile, so a value set on one thread is seen by readers on other threads without locking.
     */
    private static volatile Application sApplication;
    private static volatile KwaiSdkInitConfig sInitConfig;
    private static volatile PermissionRequestDelegate sPermissionDelegate;
    private static volatile Handler sMainHandler;
    /**
     * Copy-on-write sets: duplicates collapse, and readers can iterate while another thread adds
     * or removes.
     */
    private static final Set<String> sPopBlackList = new CopyOnWriteArraySet<>();
    private static final Set<String> sLoginScopes = new CopyOnWriteArraySet<>();

    /**
     * Also takes the config's Application.
     */
    public static void setInitConfig(KwaiSdkInitConfig initConfig) {
        sInitConfig = initConfig;
        // A config without an Application keeps the one set earlier, for example through
        // setApplication.
        if (initConfig != null && initConfig.getApplication() != null) {
            sApplication = initConfig.getApplication();
        }
    }

    public static KwaiSdkInitConfig getInitConfig() {
        return sInitConfig;
    }

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Context getContext() {
        return sApplication;
    }

    public static Context getAppContext() {
        // Null before an Application is known, otherwise that Application's application context.
        return sApplication == null ? null : sApplication.getApplicationContext();
    }

    /**
     * "" until a config with an app id is set, never null (it is used as a map key and a cookie).
     */
    public static String getAppId() {
        // Reads the field once into a local, so the null checks and the final read use the same
        // config even if another thread replaces it in between.
        KwaiSdkInitConfig config = sInitConfig;
        if (config == null || config.getAppInfo() == null || config.getAppInfo().getAppId() == null) {
            return "";
        }
        return config.getAppInfo().getAppId();
    }

    public static String getAppName() {
        KwaiSdkInitConfig config = sInitConfig;
        if (config == null || config.getAppInfo() == null || config.getAppInfo().getAppName() == null) {
            return "";
        }
        return config.getAppInfo().getAppName();
    }

    public static int getGameLiveId() {
        KwaiSdkInitConfig config = sInitConfig;
        // Answers 0 when there is no config or AppInfo.
        if (config == null || config.getAppInfo() == null) {
            return 0;
        }
        return config.getAppInfo().getGameLiveId();
    }

    public static boolean isTouristLoginEnabled() {
        KwaiSdkInitConfig config = sInitConfig;
        // Before init every flag reads false, the float view included, even though its Builder
        // default is true.
        return config != null && config.isTouristLoginEnabled();
    }

    public static boolean shouldInitSynchronously() {
        KwaiSdkInitConfig config = sInitConfig;
        return config != null && config.isSyncInit();
    }

    public static boolean isFloatViewEnabled() {
        KwaiSdkInitConfig config = sInitConfig;
        return config != null && config.isFloatViewEnabled();
    }

    public static Activity getCurrentActivity() {
        return ActivityTracker.getInstance().getCurrentActivity();
    }

    /**
     * Activities (by class name) on which the SDK must not pop its own views.
     */
    public static void addPopBlackList(String activityName) {
        if (activityName != null) {
            sPopBlackList.add(activityName);
        }
    }

    public static void removePopBlackList(String activityName) {
        if (activityName != null) {
            sPopBlackList.remove(activityName);
        }
    }

    public static boolean isInPopBlackList(Activity activity) {
        // activity must be non-null; matching is by exact runtime class name, so a subclass of a
        // listed Activity is not covered.
        return sPopBlackList.contains(activity.getClass().getName());
    }

    public static void addLoginScope(String scope) {
        if (scope != null) {
            sLoginScopes.add(scope);
        }
    }

    public static void removeLoginScope(String scope) {
        if (scope != null) {
            sLoginScopes.remove(scope);
        }
    }

    public static Set<String> getLoginScopes() {
        // Returns the live set itself, so later adds and removes show through it, and a caller's
        // change writes through as well.
        return sLoginScopes;
    }

    public static void setPermissionDelegate(PermissionRequestDelegate delegate) {
        sPermissionDelegate = delegate;
    }

    public static PermissionRequestDelegate getPermissionDelegate() {
        return sPermissionDelegate;
    }

    /**
     * Runs the task on the main thread, always later, never inline.
     */
    public static void post(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    private static Handler getMainHandler() {
        // The volatile field lets the unlocked first check skip the lock once the Handler exists,
        // and the second check inside the lock keeps two threads from each creating one.
        if (sMainHandler == null) {
            synchronized (AppContextHolder.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sMainHandler;
    }
}
