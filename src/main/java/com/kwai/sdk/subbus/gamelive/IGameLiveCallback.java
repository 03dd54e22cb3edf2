/*
 * Receives the start, stop and failure events of one live stream.
 */
package com.kwai.sdk.subbus.gamelive;

/**
 * Told how a live stream started with IGameLive.startLive goes.
 */
public interface IGameLiveCallback {
    void onLiveStart();

    void onLiveStop();

    void onLiveFailed(int errorCode, String errorMsg);
}
