/*
 * One startup step: if the float view is enabled, FloatView.showFloatView is queued through
 * AppUtils.post instead of being called in place.
 */
package com.kwai.sdk.combus;

import com.kwai.sdk.combus.util.AppUtils;
import com.kwai.sdk.combus.view.floatview.FloatView;

/**
 * Tasks run once init has reported success.
 */
public class StartupTasks {

    /**
     * Shows the floating entry over the game when the app allows it.
     */
    public static void run() {
        if (AppContextHolder.isFloatViewEnabled()) {
            AppUtils.post(new Runnable() {
                @Override
                public void run() {
                    FloatView.showFloatView();
                }
            });
        }
    }
}
