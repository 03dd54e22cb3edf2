/*
 * Events the SDK raises toward the game: privacy agreement, a forced logout and a switch-account
 * request from the user center. EMPTY is used when the game supplied no implementation, so a call
 * always has a target.
 */
package com.kwai.sdk.callback;

import com.kwai.sdk.combus.log.Logger;

/**
 * SDK 事件回调，由游戏通过 KwaiSdk.setCallback 设置
 */
public interface KwaiSdkCallback {

    /**
     * 隐私协议已同意
     *
     * @param userClick true when the user agreed by a click, false when agreed through the API
     */
    void onPrivacyAgree(boolean userClick);

    /**
     * 账号被强制登出（如账号注销）
     */
    void forceLogout();

    /**
     * 用户在个人中心切换账号
     */
    void switchAccount();

    /**
     * Used when the game set no callback: every call only logs.
     */
    KwaiSdkCallback EMPTY = new KwaiSdkCallback() {
        @Override
        public void onPrivacyAgree(boolean userClick) {
            // Logging through Logger.log keeps a call with no game callback visible in the log.
            Logger.log("KwaiSdkCallback", "onPrivacyAgree() empty impl userClick = " + userClick);
        }

        @Override
        public void forceLogout() {
            Logger.log("KwaiSdkCallback", "forceLogout() empty impl");
        }

        @Override
        public void switchAccount() {
            Logger.log("KwaiSdkCallback", "switchAccount() empty impl");
        }
    };
}
