/*
 * Contract for the live streaming plug-in: startLive begins a stream in the given activity and
 * orientation and reports through IGameLiveCallback, stopLive ends it, and isLiving tells whether
 * one runs. EMPTY never starts a stream, so the callback handed to it is never invoked.
 */
package com.kwai.sdk.subbus.gamelive;

import android.app.Activity;

import com.kwai.sdk.combus.log.Logger;

/**
 * Live streaming plug-in.
 */
public interface IGameLive {
    void startLive(Activity activity, boolean landscape, IGameLiveCallback liveCallback);

    void stopLive();

    boolean isLiving();

    /**
     * The auth code of a live login (LoginTypeChooser.isLiveLogin), handed over by H5LoginRequest.
     */
    void onAuthSuccess(String authCode);

    /**
     * Every call here only logs; isLiving answers false.
     */
    IGameLive EMPTY = new IGameLive() {
        @Override
        public void startLive(Activity activity, boolean landscape, IGameLiveCallback liveCallback) {
            // The callback is not called, so a caller waiting for onLiveStart or onLiveFailed
            // hears nothing.
            Logger.log("IGameLive", "startLive() empty impl");
        }

        @Override
        public void stopLive() {
            Logger.log("IGameLive", "stopLive() empty impl");
        }

        @Override
        public boolean isLiving() {
            Logger.log("IGameLive", "isLiving() empty impl");
            return false;
        }

        @Override
        public void onAuthSuccess(String authCode) {
            Logger.log("IGameLive", "onAuthSuccess() empty impl");
        }
    };
}
