/*
 * Answer to an exit prompt: onExit when confirmed, onCancel otherwise.
 */
package com.kwai.sdk;

/**
 * 退出游戏确认回调
 */
public interface OnExitListener {
    void onExit();

    void onCancel();
}
