/*
 * Keeps whether the privacy agreement has been given and asks the user for it when it has not. The
 * answer is cached in a volatile flag that only ever turns true, and it is backed by
 * SharedPreferences once AppContextHolder has a context. setAgreed changes the flag under a lock,
 * so exactly one caller succeeds and posts the event. requestIfNeeded passes through
 * ActivityTracker to get an Activity, checks the flag again, and shows a dialog that cannot be
 * cancelled. Only its agree button calls setAgreed(true).
 */
package com.kwai.sdk.combus.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.kwai.sdk.R;
import com.kwai.sdk.combus.ActivityTracker;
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

    /**
     * Created lazily with double-checked locking. It must stay volatile so that no thread sees a
     * half-built instance.
     */
    private static volatile PrivacyManager instance;

    /**
     * Once true it is never set back to false here. While it is false, each isAgreed call reads
     * the preferences again.
     */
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
        // When there is no context yet, getPreferences returns null and only the in-memory flag
        // counts. An agreement stored by an earlier run is picked up on the first call made after
        // a context exists.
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
        // Checking and setting under one lock makes the two steps atomic. Two threads calling at
        // once get one true and one false, so the event is posted only once.
        synchronized (this) {
            if (isAgreed()) {
                return false;
            }
            agreed = true;
            SharedPreferences sp = getPreferences();
            if (sp != null) {
                // apply writes in the background. Without a context nothing is stored, and the
                // agreement lasts only for this process.
                sp.edit().putBoolean(KEY_AGREED, true).apply();
            }
        }
        // Logging and posting happen outside the lock. Subscribers that deliver on the posting
        // thread therefore run without holding this monitor.
        Logger.info(TAG, "setAgreed userClick:" + userClick);
        RxEventBus.INSTANCE.post(new PrivacyAgreeEvent(userClick));
        return true;
    }

    /**
     * True while a request waits for its Activity, so that a second one adds no second dialog.
     */
    private static volatile boolean waiting;

    /**
     * Shows the privacy dialog unless privacy is agreed, on the Activity the SDK's pop-ups show on:
     * the current one, else (init from Application.onCreate, before the first onResume, or on one
     * of the pop black list) the next one resumed.
     */
    public static synchronized void requestIfNeeded() {
        // The method is synchronized and checks this flag, so calls made before the Activity
        // arrives all share one pending PopupTask.
        if (waiting) {
            return;
        }
        waiting = true;
        ActivityTracker.getInstance().showPopup(new ActivityTracker.PopupTask() {
            @Override
            public void show(Activity activity) {
                // Cleared before the dialog is built, so a later request can queue a new task.
                waiting = false;
                requestIfNeeded(activity);
            }
        });
    }

    private static void requestIfNeeded(Activity activity) {
        // Checked again here because the game may have agreed through the API while the task
        // waited.
        if (getInstance().isAgreed()) {
            return;
        }
        // Because the dialog is not cancellable, the back key and taps outside cannot close it.
        // Only the two buttons do.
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
                        // Refusing stores nothing, so the next requestIfNeeded shows the dialog
                        // again.
                        dialog.dismiss();
                        Logger.info(TAG, "privacy refused");
                    }
                })
                .show();
    }

    private static SharedPreferences getPreferences() {
        Context context = AppContextHolder.getContext();
        // Callers treat null as having no storage.
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
