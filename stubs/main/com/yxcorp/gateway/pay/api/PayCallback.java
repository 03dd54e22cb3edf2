// Stand-in for the gateway pay library's com.yxcorp.gateway.pay.api.PayCallback: the four
// outcomes of a cashier run.
package com.yxcorp.gateway.pay.api;

import com.yxcorp.gateway.pay.params.PayResult;

public interface PayCallback {

    void onPaySuccess(PayResult payResult);

    void onPayFailure(PayResult payResult);

    void onPayCancel(PayResult payResult);

    void onPayUnknown(PayResult payResult);
}
