/*
 * Callback contract through which ad results reach the caller, with one method per event: load,
 * show, click, close, completion and reward. Each event is tagged with the channel and, except
 * completion, the slot. EMPTY is a no-op listener that only logs each event with its arguments
 * under the tag "OnADListener".
 */
package com.kwai.sdk.subbus.ad;

import com.kwai.sdk.combus.log.Logger;

public interface OnADListener {

    void onAdLoad(String channel, String pos, int code, String msg);

    void onAdShow(String channel,String pos);

    void onAdClick(String channel,String pos);

    void onAdClose(String channel,String pos);

    /**
     * Unlike the other callbacks, completion carries no slot, only a result code and message.
     */
    void onAdCompletion(String channel,int code, String errMsg);

    void onAdReward(String channel,String pos, int type, String errMsg);

    /**
     * Passing EMPTY instead of null lets an ad implementation call every callback unconditionally.
     */
    OnADListener EMPTY = new OnADListener() {
        @Override
        public void onAdLoad(String channel, String pos, int code, String msg) {
            Logger.log("OnADListener", "onAdLoad() empty impl: channel = " + channel + "  slotId = " + pos + "  code = " + code + "  msg = " + msg);
        }

        @Override
        public void onAdShow(String channel, String pos) {
            Logger.log("OnADListener", "onAdShow() empty impl: channel = " + channel + "  slotId = " + pos);
        }

        @Override
        public void onAdClick(String channel, String pos) {
            Logger.log("OnADListener", "onAdClick() empty impl: channel = " + channel + "  slotId = " + pos);
        }

        @Override
        public void onAdClose(String channel, String pos) {
            Logger.log("OnADListener", "onAdClose() empty impl: channel = " + channel + "  slotId = " + pos);
        }

        @Override
        public void onAdCompletion(String channel, int code, String msg) {
            Logger.log("OnADListener", "onAdCompletion() empty impl: channel = " + channel + "  code = " + code + "  msg = " + msg);
        }

        @Override
        public void onAdReward(String channel, String pos, int code, String msg) {
            Logger.log("OnADListener", "onAdReward() empty impl: channel = " + channel + "  slotId = " + pos + "  code = " + code + "  msg = " + msg);
        }
    };
}
