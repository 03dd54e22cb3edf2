// Stand-in for the gateway pay library's com.yxcorp.gateway.pay.api.PayManager: the cashier that
// takes an order prepared at the merchant and pays it. No money moves here. Every order is
// answered unpaid (onPayFailure) unless a test has set that order's outcome with setOrderOutcome.
package com.yxcorp.gateway.pay.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yxcorp.gateway.pay.params.PayResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayManager {

    private static final PayManager INSTANCE = new PayManager();

    /**
     * Outcome per out order number, one of PayResult's codes. Only a test's own call fills it.
     */
    private static final Map<String, Integer> sOrderOutcomes = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PayManager() {
    }

    public static PayManager getInstance() {
        return INSTANCE;
    }

    /**
     * For tests: the outcome (a PayResult code) the cashier gives for this order.
     */
    public static void setOrderOutcome(String outOrderNo, int code) {
        sOrderOutcomes.put(outOrderNo, code);
    }

    /**
     * For tests: forget every outcome set, so all orders are unpaid again.
     */
    public static void clearOrderOutcomes() {
        sOrderOutcomes.clear();
    }

    /**
     * Answers on the main thread after the call returns, as the cashier screen would. A missing
     * activity, merchant or order is a failure.
     */
    public void startKspayOrderPrepay(Activity activity, final String merchantId, final String outOrderNo,
                                      final PayCallback callback) {
        Integer outcome = null;
        if (activity != null && merchantId != null && outOrderNo != null) {
            outcome = sOrderOutcomes.get(outOrderNo);
        }
        final int code = outcome == null ? PayResult.CODE_FAILURE : outcome;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean paid = code == PayResult.CODE_SUCCESS;
                PayResult result = new PayResult(code,
                        paid ? merchantId + "_" + outOrderNo : null,
                        merchantId,
                        null,
                        paid ? System.currentTimeMillis() : 0L,
                        0L);
                switch (code) {
                    case PayResult.CODE_SUCCESS:
                        callback.onPaySuccess(result);
                        break;
                    case PayResult.CODE_CANCEL:
                        callback.onPayCancel(result);
                        break;
                    case PayResult.CODE_UNKNOWN:
                        callback.onPayUnknown(result);
                        break;
                    default:
                        callback.onPayFailure(result);
                        break;
                }
            }
        });
    }
}
