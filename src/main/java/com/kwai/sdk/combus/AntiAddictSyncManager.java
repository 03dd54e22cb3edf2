package com.kwai.sdk.combus;

/**
 * 同步防沉迷状态: asks the game server for the user status (GameApi.getUserStatus) and passes
 * its AddictionInfo to DataCenter's "addiction" key.
 */
public class AntiAddictSyncManager {

    private static final String TAG = "AntiAddictSyncManager";

    private static final AntiAddictSyncManager INSTANCE = new AntiAddictSyncManager();

    private AntiAddictSyncManager() {
    }

    public static AntiAddictSyncManager getInstance() {
        return INSTANCE;
    }

    public void syncStatus() {
        throw new UnsupportedOperationException("issue 10");
    }
}
