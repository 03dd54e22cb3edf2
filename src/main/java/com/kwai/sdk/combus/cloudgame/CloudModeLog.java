/*
 * Shows messages as short toasts while enabled, so cloud-game mode can be watched on screen.
 * visualLog may be called from any thread: it checks the volatile flag at once, then posts the
 * toast to the main looper, which shows it only if AppContextHolder has a context by then.
 */
package com.kwai.sdk.combus.cloudgame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.kwai.sdk.combus.AppContextHolder;

/**
 * On-screen log of cloud-game mode, switched by the launch data's visualLogEnable. When enabled each
 * message is shown as a toast (on the main thread); when disabled nothing is shown.
 */
public class CloudModeLog {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Off by default, so nothing is shown until setEnable(true).
     */
    private static volatile boolean sEnable = false;

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }

    public static void visualLog(final String msg) {
        if (!sEnable) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Context context = AppContextHolder.getContext();
                if (context != null) {
                    // String.valueOf turns a null message into the text "null" instead of failing.
                    Toast.makeText(context, String.valueOf(msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
