/*
 * pay() stores the request and listener, fails at once if isPayAvailable is false, then chains
 * getPayState into createOrder and hands a successful answer to the subclass's doPay in a
 * PayResponseReader. Subclasses report later through notifyPaySucceed or notifyPayFail and may
 * release an order with cancelOrder. payInfo and listener are shared fields that each pay() call
 * overwrites, so results always reach the latest caller's listener.
 */
package com.kwai.sdk.pay;

import com.kwai.sdk.KwaiPayResultListener;
import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.combus.bean.KwaiCommomResponse;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.init.annotation.ModuleProvider;
import com.kwai.sdk.pay.model.PayOrderResponse;
import com.kwai.sdk.pay.model.PayProvider;
import com.kwai.sdk.pay.model.PayResponseReader;
import com.kwai.sdk.pay.model.PayState;
import com.kwai.sdk.subbus.pay.PayPlugin;
import com.kwai.sdk.subbus.pay.model.KwaiPayInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * 支付通用流程. A pay type says whether it can pay and in which state it is, builds the pay load
 * for the statistics and pays the order the game server created (doPay); BasePay creates the order
 * and reports the result to the game.
 */
public abstract class BasePay implements PayPlugin {

    private static final String TAG = "BasePay";

    /**
     * Set at the start of each pay call; subclasses read it during doPay, as GatewayPay does for
     * the product name, price and provider.
     */
    protected KwaiPayInfo payInfo;

    private KwaiPayResultListener listener;

    @Override
    public void pay(final KwaiPayInfo payInfo, KwaiPayResultListener listener) {
        this.payInfo = payInfo;
        this.listener = listener;
        // Fails before any request is made; the message carries getPayType(), which is -1 if the
        // class lacks ModuleProvider.
        if (!isPayAvailable()) {
            notifyPayFail(KwaiErrorCode.CHANNELL_UNSUPPORT, "pay type " + getPayType() + " unavailable");
            return;
        }
        // The state is only logged, so any emitted state leads to createOrder; an error from
        // getPayState skips the order and reaches the error consumer below as a network failure.
        getPayState()
                .flatMap(new Function<PayState, ObservableSource<PayOrderResponse>>() {
                    @Override
                    public ObservableSource<PayOrderResponse> apply(PayState payState) throws Exception {
                        Logger.debug(TAG, "pay state : " + payState);
                        return KwaiHttp.ins().getService(PayService.class).createOrder(getPayType(), payInfo);
                    }
                })
                .compose(RxSchedulers.<PayOrderResponse>ioToMain())
                .subscribe(new Consumer<PayOrderResponse>() {
                    @Override
                    public void accept(PayOrderResponse response) throws Exception {
                        // A failed answer passes the server's own result code and message to the
                        // game, and doPay is not called.
                        if (!response.isSuccess()) {
                            notifyPayFail(response.getResult(), response.getErrorMsg());
                            return;
                        }
                        // The reader bundles the original request with the raw pay param and pay
                        // data, so doPay parses the param itself and can return the pay data on
                        // success.
                        doPay(new PayResponseReader(payInfo, response.getPayParam(), response.getPayData()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Also reached when accept above throws, for example from doPay, since
                        // RxJava's lambda observer routes an onNext exception to onError; every
                        // such case is reported as CODE_HTTP_ERROR_NETWORK.
                        notifyPayFail(KwaiErrorCode.CODE_HTTP_ERROR_NETWORK, String.valueOf(throwable));
                    }
                });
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
        // Read by reflection from the runtime subclass, so GatewayPay yields 2 from its
        // @ModuleProvider(type = 2).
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
    protected void cancelOrder(final String outOrderNo) {
        // The outcome is only logged and never reaches the listener, so callers pair this with
        // their own notifyPayFail.
        KwaiHttp.ins().getService(PayService.class)
                .cancelOrder(outOrderNo)
                .compose(RxSchedulers.<KwaiCommomResponse>ioToMain())
                .subscribe(new Consumer<KwaiCommomResponse>() {
                    @Override
                    public void accept(KwaiCommomResponse response) throws Exception {
                        Logger.debug(TAG, "cancel order " + outOrderNo + " : " + response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.debug(TAG, "cancel order " + outOrderNo + " fail : " + throwable);
                    }
                });
    }
}
