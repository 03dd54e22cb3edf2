package com.kwai.sdk.pay;

import com.kwai.sdk.KwaiPayResultListener;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.init.annotation.ModuleProvider;
import com.kwai.sdk.pay.model.PayProvider;
import com.kwai.sdk.pay.model.PayResponseReader;
import com.kwai.sdk.pay.model.PayState;
import com.kwai.sdk.subbus.pay.PayPlugin;
import com.kwai.sdk.subbus.pay.model.KwaiPayInfo;

import io.reactivex.Observable;

/**
 * 支付通用流程. A pay type says whether it can pay and in which state it is, builds the pay load
 * for the statistics and pays the order the game server created (doPay); BasePay creates the order
 * and reports the result to the game.
 */
public abstract class BasePay implements PayPlugin {

    private static final String TAG = "BasePay";

    protected KwaiPayInfo payInfo;

    private KwaiPayResultListener listener;

    @Override
    public void pay(KwaiPayInfo payInfo, KwaiPayResultListener listener) {
        throw new UnsupportedOperationException("issue 9");
    }

    /**
     * Pays the order the game server created; the reader holds its answer.
     */
    abstract void doPay(PayResponseReader reader);

    abstract String buildPayLoad(PayProvider provider);

    abstract boolean isPayAvailable();

    abstract Observable<PayState> getPayState();

    /**
     * The type this pay type is registered under (ModuleProvider's type), -1 if it has none.
     */
    public int getPayType() {
        ModuleProvider provider = getClass().getAnnotation(ModuleProvider.class);
        return provider == null ? -1 : provider.type();
    }

    protected void notifyPaySucceed(KwaiPayResultListener.DataSucceed data) {
        Logger.debug(TAG, "pay succeed : " + data);
        if (listener != null) {
            listener.onSuccess(data);
        }
    }

    protected void notifyPayFail(int code, String msg) {
        Logger.debug(TAG, "pay fail : " + code + " , " + msg);
        if (listener != null) {
            listener.onFail(code, msg);
        }
    }

    /**
     * Tells the game server the order will not be paid.
     */
    protected void cancelOrder(String outOrderNo) {
        throw new UnsupportedOperationException("issue 9");
    }
}
