/*
 * Declares the ad operations the SDK calls: registering keys against slots, choosing a channel,
 * showing and hiding ads, reporting ad events and querying cached videos. It also supplies EMPTY,
 * a no-op implementation whose methods only log their name and return neutral values. Results of
 * showAD come back through the OnADListener passed to it.
 */
package com.kwai.sdk.subbus.ad;

import android.app.Activity;

import com.kwai.sdk.combus.log.Logger;

import java.util.HashSet;
import java.util.Set;

public interface IAD {
    void registerPosition(String key, int adslot);

    void setADPosition(int pos, ADPosition position);

    void enableHotStartSplash(String channel);

    void setSplashAutoShow(boolean autoShow);

    /**
     * Returns nothing, so any load, show, click, close or reward outcome has to reach the caller
     * through listener.
     */
    void showAD(Activity activity, String key, String adSlot, OnADListener listener);

    void hideAD(int pos);

    void reportAdRewardComplete();

    void reportADButtonShow(int pos, String channel, String data);

    Set<String> getSupportChannel();

    String getChannel();

    String getChannelVersion();

    void setDefaultChannel(String defaultChannel);

    void useTextureView(boolean use);

    boolean isUseTextureView();

    int getCacheSuccessVideoSize(int adSlot);

    /**
     * Null object: each method writes one line to the log under the tag "IAD", and the ones with
     * results return an empty set, an empty string, false or 0, so callers can use it without null
     * checks.
     */
    IAD EMPTY = new IAD() {
        @Override
        public void registerPosition(String key, int adslot) {
            Logger.log("IAD", "registerPosition() empty impl");
        }

        @Override
        public void setADPosition(int pos, ADPosition position) {
            Logger.log("IAD", "setADPosition() empty impl");
        }

        @Override
        public void enableHotStartSplash(String channel) {
            Logger.log("IAD", "enableHotStartSplash() empty impl");
        }

        @Override
        public void setSplashAutoShow(boolean autoShow) {
            Logger.log("IAD", "setSplashAutoShow() empty impl");
        }

        @Override
        public void showAD(Activity activity, String key, String adSlot, OnADListener listener) {
            Logger.log("IAD", "showAD() empty impl");
        }

        @Override
        public void hideAD(int pos) {
            Logger.log("IAD", "hide() empty impl");
        }

        @Override
        public void reportAdRewardComplete() {
            Logger.log("IAD", "reportAdRewardComplete() empty impl");
        }

        @Override
        public void reportADButtonShow(int pos, String channel, String data) {
            Logger.log("IAD", "reportADButtonShow() empty impl");
        }

        @Override
        public Set<String> getSupportChannel() {
            Logger.log("IAD", "getSupportChannel() empty impl");
            // A new HashSet is built on each call, so a caller that adds to the result affects no
            // other caller.
            return new HashSet<>();
        }

        @Override
        public String getChannel() {
            Logger.log("IAD", "getChannel() empty impl");
            // An empty string rather than null, so string methods can be called on the result
            // directly.
            return "";
        }

        @Override
        public String getChannelVersion() {
            Logger.log("IAD", "getChannelVersion() empty impl");
            return "";
        }

        @Override
        public void setDefaultChannel(String defaultChannel) {
            Logger.log("IAD", "setDefault() empty impl");
        }

        @Override
        public void useTextureView(boolean use) {
            Logger.log("IAD", "useTextureView() empty impl");
        }

        @Override
        public boolean isUseTextureView() {
            Logger.log("IAD", "isUseTextureView() empty impl");
            return false;
        }

        @Override
        public int getCacheSuccessVideoSize(int adSlot) {
            Logger.log("IAD", "getCacheSuccessVideoSize() empty impl");
            return 0;
        }
    };
}
