package com.kwai.sdk.pay;

import com.kwai.sdk.init.annotation.ModuleProvider;
import com.kwai.sdk.pay.model.PayProvider;
import com.kwai.sdk.pay.model.PayResponseReader;
import com.kwai.sdk.pay.model.PayState;
import com.kwai.sdk.subbus.pay.PayPlugin;

import io.reactivex.Observable;

/**
 * Pay type 2: the cashier desk (CouponDeskView, route "view_coupon_desk", when the global config's
 * coupon switch is on), then the provider's H5 page in GatewayH5PayActivity. It lives beside
 * OrderSysPay because BasePay's steps are package-private.
 */
@ModuleProvider(interfaceClass = PayPlugin.class, type = 2)
public class GatewayPay extends BasePay {

    private static final String TAG = "GatewayPay";

    @Override
    void doPay(PayResponseReader reader) {
        throw new UnsupportedOperationException("issue 9");
    }

    @Override
    String buildPayLoad(PayProvider provider) {
        throw new UnsupportedOperationException("issue 9");
    }

    @Override
    boolean isPayAvailable() {
        throw new UnsupportedOperationException("issue 9");
    }

    @Override
    Observable<PayState> getPayState() {
        throw new UnsupportedOperationException("issue 9");
    }
}
