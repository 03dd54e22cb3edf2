/*
 * Helpers for process and package queries, price text and threads. One static Handler on the main
 * looper runs post, postDelayed, executeDelayed, removeTask and off-main runOnUiThread calls. A
 * cached thread pool runs executeAsync. The package methods return false or null instead of
 * throwing when the input is null, empty or unknown.
 */
package com.kwai.sdk.combus.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App and thread helpers. post / postDelayed / executeDelayed / runOnUiThread use the main
 * thread; executeAsync uses a background pool.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Creates threads as needed and reuses idle ones, so the number of threads is not capped.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Class of the gateway pay library that pay type 2 needs.
     */
    private static final String GATEWAY_PAY_CLASS = "com.yxcorp.gateway.pay.api.PayManager";

    public static boolean isMainProcess(Context context) {
        if (context == null) {
            // A null context is treated as the main process.
            return true;
        }
        String processName = getProcessName(context);
        // The main process is named after the package. When the name cannot be found, the process
        // also counts as main.
        return processName == null || processName.equals(context.getPackageName());
    }

    /**
     * null when it cannot be found.
     */
    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 the name is available directly, without asking ActivityManager.
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        // This can be null, and the process may also be missing from the list. Both lead to null.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 ask only whether the package exists.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The package info of an APK file that is not installed, or null when it does not parse.
     */
    public static PackageInfo getApkPackageInfo(Context context, String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath)) {
            return null;
        }
        // getPackageArchiveInfo leaves the source paths empty. Setting both lets later loads of
        // the label or icon through this ApplicationInfo read from the APK file.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
        }
        return info;
    }

    /**
     * Whether the gateway pay library is in the app.
     */
    public static boolean isPayPluginSupported() {
        try {
            // The class is looked up, and initialised if found, only to test that it exists.
            Class.forName(GATEWAY_PAY_CLASS);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * A price in fen as yuan without trailing zeros: 600 gives "6", 650 "6.5", 605 "6.05".
     */
    public static String formatPrice(int fen) {
        // valueOf(fen, 2) treats fen as hundredths, so 650 becomes 6.50 and then 6.5 after
        // stripping. toPlainString keeps 6000 as "60" instead of "6E+1".
        return BigDecimal.valueOf(fen, 2).stripTrailingZeros().toPlainString();
    }

    public static void executeAsync(Runnable command) {
        EXECUTOR.execute(command);
    }

    /**
     * Runs inline when already on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable command) {
        // On the main thread the command runs synchronously, ahead of tasks already posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            command.run();
        } else {
            MAIN_HANDLER.post(command);
        }
    }

    public static void post(Runnable command) {
        MAIN_HANDLER.post(command);
    }

    public static void postDelayed(Runnable command, long delayMillis) {
        MAIN_HANDLER.postDelayed(command, delayMillis);
    }

    public static void executeDelayed(Runnable command, long delayMillis) {
        // Runs on the main thread, just like postDelayed.
        MAIN_HANDLER.postDelayed(command, delayMillis);
    }

    /**
     * Removes a main-thread task that has not run yet.
     */
    public static void removeTask(Runnable command) {
        // Only posts of this same Runnable instance are removed.
        MAIN_HANDLER.removeCallbacks(command);
    }
}
