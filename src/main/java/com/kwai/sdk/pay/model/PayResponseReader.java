/*
 * Immutable holder that BasePay builds after createOrder succeeds and passes to doPay; each pay
 * type supplies a Parser to turn the raw param into its own form, as GatewayPay does with a
 * JsonObject.
 */
package com.kwai.sdk.pay.model;

import android.text.TextUtils;

import com.kwai.sdk.subbus.pay.model.KwaiPayInfo;

/**
 * Reads the game server's answer to an order request: the pay param that the pay type turns
 * into its own order (raw JSON, see KwaiThirdPartyPayAdapter) and the pay data handed back to the
 * game when the order is paid. The request it answers stays at hand.
 */
public class PayResponseReader {

    private final KwaiPayInfo payRequest;
    private final String payParam;
    private final String payData;

    public PayResponseReader(KwaiPayInfo payRequest, String payParam, String payData) {
        this.payRequest = payRequest;
        this.payParam = payParam;
        this.payData = payData;
    }

    /**
     * An empty pay param gives null without calling the parser.
     */
    public <T> T readPayParam(Parser<T> parser) {
        // TextUtils.isEmpty treats null and an empty string alike, so a missing param also yields
        // null.
        if (TextUtils.isEmpty(payParam)) {
            return null;
        }
        return parser.parse(payParam);
    }

    public KwaiPayInfo getPayRequest() {
        return payRequest;
    }

    public String getPayData() {
        return payData;
    }

    /**
     * May return null, and readPayParam passes that through.
     */
    public interface Parser<T> {
        T parse(String payParamJson);
    }
}
