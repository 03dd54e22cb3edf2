/*
 * Declares reporting hooks for app activation, registration, role creation, level changes,
 * rewarded video shows, in-game purchases, login retention, custom events and successful payments.
 * EMPTY implements every method by only writing a debug line under the tag KwaiMonitor, so a
 * holder of EMPTY can call any hook and nothing is recorded.
 */
package com.kwai.sdk.subbus.monitor;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.subbus.pay.model.KwaiPayInfo;

import org.json.JSONObject;

/**
 * 数据回收相关API
 */
public interface IMonitor {

    IMonitor EMPTY = new IMonitor() {

        @Override
        public void init() {
            Logger.debug("KwaiMonitor", "init empty impl");
        }

        @Override
        public void onAppActive() {
            Logger.debug("KwaiMonitor", "onAppActive empty impl");

        }

        @Override
        public void onRegister() {
            // Unlike the other EMPTY methods, this log message has no "empty impl" suffix, so a
            // log search on that suffix will not show register calls.
            Logger.debug("KwaiMonitor", "onRegister");
        }

        @Override
        public void reportCreateRole(String data) {
            Logger.debug("KwaiMonitor", "reportCreateRole empty impl");

        }

        @Override
        public void onMonitorEvent(String eventType, JSONObject data) {
            Logger.debug("KwaiMonitor", "onMonitorEvent empty impl");

        }

        @Override
        public void reportUpdateLevel(int lv) {
            Logger.debug("KwaiMonitor", "reportUpdateLevel empty impl");

        }

        @Override
        public void reportRewardVideoShow() {
            Logger.debug("KwaiMonitor", "reportRewardVideoShow empty impl");

        }

        @Override
        public void reportGamePurchase(int amt) {
            Logger.debug("KwaiMonitor", "reportGamePurchase empty impl");

        }

        @Override
        public void reportRetention(int days) {
            Logger.debug("KwaiMonitor", "reportRetention empty impl");

        }

        @Override
        public void onPaySuccess(KwaiPayInfo payInfo) {
            Logger.debug("KwaiMonitor", "onPaySuccess empty impl ");

        }

    };

    /**
     * 初始化
     */
    void init();

    /**
     * 激活游戏
     */
    void onAppActive();

    /**
     * 注册
     */
    void onRegister();

    /**
     * 创建角色
     */
    void reportCreateRole(String data);

    /**
     * 自定义事件
     */
    void onMonitorEvent(String eventType, JSONObject data);

    /**
     * 升级
     */
    void reportUpdateLevel(int lv);

    /**
     * 激励视频
     */
    void reportRewardVideoShow();

    /**
     * 游戏内购买
     */
    void reportGamePurchase(int amt);

    /**
     * 登录留存上报
     */
    void reportRetention(int days);


    /**
     * EMPTY ignores payInfo entirely, including a null value.
     */
    void onPaySuccess(KwaiPayInfo payInfo);

}
