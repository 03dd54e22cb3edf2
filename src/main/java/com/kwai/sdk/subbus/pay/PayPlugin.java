/*
 * The contract each pay type implements: pay takes the game's order and reports the outcome to the
 * listener. EMPTY fails at once rather than leaving the caller waiting.
 */
package com.kwai.sdk.subbus.pay;

import com.kwai.sdk.KwaiPayResultListener;
import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.subbus.pay.model.KwaiPayInfo;

/**
 * A pay type. Providers are registered per type (ModuleProvider's type) and PayDispatcher picks
 * one by the resolved pay type.
 */
public interface PayPlugin {

    void pay(KwaiPayInfo payInfo, KwaiPayResultListener listener);

    /**
     * No pay type registered: nothing is paid and the listener hears CHANNELL_UNSUPPORT.
     */
    PayPlugin EMPTY = new PayPlugin() {
        @Override
        public void pay(KwaiPayInfo payInfo, KwaiPayResultListener listener) {
            Logger.log("PayPlugin", "pay() empty impl");
            // A null listener is tolerated, and the failure is then only logged.
            if (listener != null) {
                listener.onFail(KwaiErrorCode.CHANNELL_UNSUPPORT, "no pay plugin");
            }
        }
    };
}
