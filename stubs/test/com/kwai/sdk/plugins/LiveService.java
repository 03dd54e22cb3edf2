/*
 * Stand-in for the live streaming plug-in: one live at a time, started and stopped on request,
 * each change told to the callback of the live.
 */
package com.kwai.sdk.plugins;

import android.app.Activity;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.init.annotation.ModuleProvider;
import com.kwai.sdk.subbus.gamelive.IGameLive;
import com.kwai.sdk.subbus.gamelive.IGameLiveCallback;

@ModuleProvider(interfaceClass = IGameLive.class)
public class LiveService implements IGameLive {

    public static final int ERROR_LIVING = -1;
    public static final int ERROR_NO_ACTIVITY = -2;

    private IGameLiveCallback current;
    private String authCode;

    @Override
    public synchronized void startLive(Activity activity, boolean landscape, IGameLiveCallback liveCallback) {
        if (current != null) {
            liveCallback.onLiveFailed(ERROR_LIVING, "already living");
            return;
        }
        if (activity == null || activity.isFinishing()) {
            liveCallback.onLiveFailed(ERROR_NO_ACTIVITY, "no activity to stream");
            return;
        }
        Logger.debug("LiveService", "live on " + activity + (landscape ? " landscape" : " portrait")
                + " auth " + authCode);
        current = liveCallback;
        // This stub streams nothing: a start only keeps the callback and calls onLiveStart at
        // once.
        liveCallback.onLiveStart();
    }

    @Override
    public synchronized void stopLive() {
        if (current != null) {
            IGameLiveCallback callback = current;
            current = null;
            callback.onLiveStop();
        }
    }

    @Override
    public synchronized boolean isLiving() {
        return current != null;
    }

    @Override
    public synchronized void onAuthSuccess(String authCode) {
        this.authCode = authCode;
    }

    public synchronized String getAuthCode() {
        return authCode;
    }
}
