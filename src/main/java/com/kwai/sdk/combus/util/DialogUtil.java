package com.kwai.sdk.combus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.log.Logger;

/**
 * The SDK's message dialogs, shown on the top Activity. The show methods may be called from any
 * thread; with no live Activity nothing is shown. Button listeners get the clicked button.
 */
public class DialogUtil {
    private static final String TAG = "DialogUtil";

    private DialogUtil() {
    }

    public interface OnButtonClickListener {
        void onClick(Dialog dialog);
    }

    /**
     * One button, as showTipDialog.
     */
    public static void showDialog(String title, String message, String btnText, View.OnClickListener listener) {
        showTipDialog(title, message, btnText, listener);
    }

    /**
     * One button that must be pressed: the dialog cannot be cancelled.
     */
    public static void showTipDialog(final String title, final String message, final String btnText,
                                     final View.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getHostActivity();
                if (activity == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(btnText, buttonListener(listener));
                builder.show();
            }
        });
    }

    /**
     * Two buttons; the negative one and cancelling only close the dialog.
     */
    public static void showConfirmDialog(final String title, final String message, final String positiveText,
                                         final String negativeText, final View.OnClickListener positiveListener) {
        showDialog(title, message, positiveText, negativeText, positiveListener, null, null);
    }

    /**
     * Two buttons; cancelListener runs when the dialog is cancelled by back or a touch outside,
     * with a null view.
     */
    public static void showDialog(final String title, final String message, final String positiveText,
                                  final String negativeText, final View.OnClickListener positiveListener,
                                  final View.OnClickListener negativeListener,
                                  final View.OnClickListener cancelListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getHostActivity();
                if (activity == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton(positiveText, buttonListener(positiveListener))
                        .setNegativeButton(negativeText, buttonListener(negativeListener))
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (cancelListener != null) {
                                    cancelListener.onClick(null);
                                }
                            }
                        });
                builder.show();
            }
        });
    }

    /**
     * A one-button dialog not yet shown, built on the calling (main) thread; null with no live
     * Activity. Its button hands the dialog to the listener, then closes it.
     */
    public static Dialog createDialog(String title, String message, String btnText,
                                      final OnButtonClickListener listener) {
        Activity activity = getHostActivity();
        if (activity == null) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick((Dialog) dialog);
                        }
                    }
                })
                .create();
    }

    private static DialogInterface.OnClickListener buttonListener(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }

    private static Activity getHostActivity() {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Logger.error(TAG, "no activity to show the dialog on");
            return null;
        }
        return activity;
    }

    private static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
