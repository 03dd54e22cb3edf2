/*
 * Lets the game take part in anti-addiction handling: the SDK passes each AddictionInfo through
 * didAddictInfoUpdate, then asks enableCustomUI whether to draw its own UI and isGaming whether to
 * hold back a reminder. EMPTY is a delegate that adds nothing, and its update hook only logs.
 */
package com.kwai.sdk.subbus.antiaddiction;

import com.kwai.sdk.combus.log.Logger;

/**
 * 防沉迷代理, set by the game with KwaiSdk.setupAddictDelegate.
 */
public interface AntiAddictDelegate {

    /**
     * Every new AddictionInfo, before the SDK acts on it.
     */
    void didAddictInfoUpdate(AddictionInfo info);

    /**
     * true: the game shows its own anti-addiction UI and the SDK shows nothing.
     */
    boolean enableCustomUI();

    /**
     * true while the player is in a match; the SDK then holds back its reminder.
     */
    boolean isGaming();

    /**
     * The SDK's own UI, never gaming.
     */
    AntiAddictDelegate EMPTY = new AntiAddictDelegate() {
        @Override
        public void didAddictInfoUpdate(AddictionInfo info) {
            Logger.log("AntiAddictDelegate", "didAddictInfoUpdate() empty impl");
        }

        @Override
        public boolean enableCustomUI() {
            return false;
        }

        @Override
        public boolean isGaming() {
            return false;
        }
    };
}
