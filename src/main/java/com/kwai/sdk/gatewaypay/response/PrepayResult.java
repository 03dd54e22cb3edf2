/*
 * Gson model of a prepay answer that adds an order number, a return page and a provider
 * configuration to the common response fields. It is Serializable so it can be carried in an
 * Intent extra.
 */
package com.kwai.sdk.gatewaypay.response;

import com.google.gson.annotations.SerializedName;
import com.kwai.sdk.combus.bean.KwaiCommomResponse;

import java.io.Serializable;

/**
 * 预下单结果, handed to GatewayH5PayActivity as the "prepay_response" extra.
 * providerConfig is what the provider's H5 page needs: for WECHAT a JSON object holding
 * mweb_url, for ALIPAY the form body posted to its gateway. referer is the page the provider
 * returns to when the payment is over.
 */
public class PrepayResult extends KwaiCommomResponse implements Serializable {

    /**
     * Fixed rather than computed, so adding members does not change the serialized class id.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("outTradeNo")
    public String outTradeNo;

    @SerializedName("referer")
    public String referer;

    @SerializedName("providerConfig")
    public String providerConfig;

    @Override
    public String toString() {
        return "PrepayResult{" +
                "outTradeNo='" + outTradeNo + '\'' +
                ", referer='" + referer + '\'' +
                ", providerConfig='" + providerConfig + '\'' +
                '}';
    }
}
