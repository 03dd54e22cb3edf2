package com.kwai.sdk.combus.permission;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.kwai.sdk.R;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.event.PrivacyAgreeEvent;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.rx.RxEventBus;

/**
 * 隐私协议状态。The agreement is kept in SharedPreferences once a context is known, and
 * {@link PrivacyAgreeEvent} is posted when it is first given.
 */
public class PrivacyManager {

    private static final String TAG = "PrivacyManager";
    private static final String SP_NAME = "kwai_sdk_privacy";
    private static final String KEY_AGREED = "privacy_agreed";

    private static volatile PrivacyManager instance;

    private volatile boolean agreed;

    private PrivacyManager() {
    }

    public static PrivacyManager getInstance() {
        if (instance == null) {
            synchronized (PrivacyManager.class) {
                if (instance == null) {
                    instance = new PrivacyManager();
                }
            }
        }
        return instance;
    }

    public boolean isAgreed() {
        if (!agreed) {
            SharedPreferences sp = getPreferences();
            if (sp != null && sp.getBoolean(KEY_AGREED, false)) {
                agreed = true;
            }
        }
        return agreed;
    }

    /**
     * @param userClick true when the user clicked agree in the SDK's dialog, false when the game
     *                  agreed through the API
     * @return true if this call gave the agreement, false if it was already given
     */
    public boolean setAgreed(boolean userClick) {
        synchronized (this) {
            if (isAgreed()) {
                return false;
            }
            agreed = true;
            SharedPreferences sp = getPreferences();
            if (sp != null) {
                sp.edit().putBoolean(KEY_AGREED, true).apply();
            }
        }
        Logger.info(TAG, "setAgreed userClick:" + userClick);
        RxEventBus.INSTANCE.post(new PrivacyAgreeEvent(userClick));
        return true;
    }

    /**
     * Shows the privacy dialog over the activity unless privacy is agreed. Without a usable
     * activity (init from Application.onCreate or before the first onResume) it is shown over the
     * next activity resumed.
     */
    public static void requestIfNeeded(Activity activity) {
        if (getInstance().isAgreed()) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            Logger.info(TAG, "requestIfNeeded() no activity, asking on the next one shown");
            askOnNextActivity();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.kwai_privacy_title)
                .setMessage(R.string.kwai_privacy_message)
                .setCancelable(false)
                .setPositiveButton(R.string.kwai_privacy_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getInstance().setAgreed(true);
                    }
                })
                .setNegativeButton(R.string.kwai_privacy_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Logger.info(TAG, "privacy refused");
                    }
                })
                .show();
    }

    private static Application.ActivityLifecycleCallbacks pendingAsk;

    private static synchronized void askOnNextActivity() {
        final Application application = AppContextHolder.getApplication();
        if (pendingAsk != null || application == null) {
            return;
        }
        pendingAsk = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                application.unregisterActivityLifecycleCallbacks(this);
                pendingAsk = null;
                requestIfNeeded(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        application.registerActivityLifecycleCallbacks(pendingAsk);
    }

    private static SharedPreferences getPreferences() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
