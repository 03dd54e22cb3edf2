/*
 * Gson bean for createOrder's answer; BasePay checks the isSuccess it inherits from
 * KwaiCommomResponse, then wraps payParam and payData in a PayResponseReader.
 */
package com.kwai.sdk.pay.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.kwai.sdk.combus.bean.KwaiCommomResponse;
import com.kwai.sdk.subbus.pay.model.KwaiThirdPartyPayAdapter;

/**
 * 创建订单的结果: the pay param, kept as raw JSON text for the pay type to read, and the pay data
 * handed back to the game when the order is paid.
 */
public class PayOrderResponse extends KwaiCommomResponse {

    @SerializedName("payParam")
    @JsonAdapter(KwaiThirdPartyPayAdapter.class)
    private String payParam;

    /**
     * Passed on untouched; GatewayPay returns it in DataSucceed.
     */
    @SerializedName("payData")
    private String payData;

    public String getPayParam() {
        return payParam;
    }

    public String getPayData() {
        return payData;
    }
}
