package com.kwai.sdk.combus.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.kwai.sdk.PermissionRequestDelegate;
import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.GameListenerManager;
import com.kwai.sdk.combus.log.Logger;

/**
 * Runtime permission requests for the game. A permission that was asked for is not asked for
 * again until the time limit has passed since the last request; such a request is answered at once
 * with the current state.
 */
public class PermissionUtil {
    private static final String TAG = "PermissionUtil";
    private static final String SP_NAME = "kwai_permission_request";

    /** 48 hours, until the game sets its own limit. */
    private static final long DEFAULT_TIME_LIMIT = 48L * 60 * 60 * 1000;

    private static volatile long sTimeLimit = DEFAULT_TIME_LIMIT;

    /**
     * @param time shortest time between two requests for one permission, in milliseconds
     */
    public static void setPermissionTimeLimit(long time) {
        sTimeLimit = time;
    }

    /**
     * True when the permission was never asked for, or the time limit has passed since it was.
     */
    public static boolean isAllowPermissionRequest(String permission) {
        long last = getPrefs().getLong(permission, 0L);
        return last == 0L || System.currentTimeMillis() - last >= sTimeLimit;
    }

    private static boolean isGranted(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.checkPermission(permission, android.os.Process.myPid(),
                    android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions not yet granted, through the game's PermissionRequestDelegate when
     * it set one, else through the current Activity. The answer comes back through
     * GameListenerManager once the game forwards onRequestPermissionsResult. With every permission
     * granted, no Activity, or a permission still inside its time limit, the listener is answered
     * at once with the current state.
     */
    public static void requestPermission(int requestCode, String[] permissions,
                                         GameListenerManager.PermissionsResultListener listener) {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        Context context = activity != null ? activity : AppContextHolder.getContext();
        int[] current = new int[permissions.length];
        boolean allGranted = true;
        boolean allAllowed = true;
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = isGranted(context, permissions[i]);
            current[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (!granted) {
                allGranted = false;
                if (!isAllowPermissionRequest(permissions[i])) {
                    allAllowed = false;
                }
            }
        }
        if (allGranted || activity == null || !allAllowed || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Logger.debug(TAG, "answer at once, allGranted:" + allGranted + " activity:" + activity
                    + " allowed:" + allAllowed);
            GameListenerManager.getInstance().addPermissionsResultListener(requestCode, listener);
            GameListenerManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, current);
            return;
        }

        SharedPreferences.Editor editor = getPrefs().edit();
        long now = System.currentTimeMillis();
        for (int i = 0; i < permissions.length; i++) {
            if (current[i] != PackageManager.PERMISSION_GRANTED) {
                editor.putLong(permissions[i], now);
            }
        }
        editor.apply();

        GameListenerManager.getInstance().addPermissionsResultListener(requestCode, listener);
        PermissionRequestDelegate delegate = AppContextHolder.getPermissionDelegate();
        if (delegate != null) {
            delegate.requestPermissions(activity, permissions, requestCode);
        } else {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    private static SharedPreferences getPrefs() {
        return AppContextHolder.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
