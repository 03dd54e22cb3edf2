package com.kwai.sdk.pay;

import com.kwai.sdk.pay.model.QueryOrderResult;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 支付相关网络请求
 */
public interface PayService {

    /**
     * 查询订单支付状态
     */
    @GET("/game/pay/order/query")
    Observable<QueryOrderResult> requestQueryOrder(@Query("outTradeNo") String outTradeNo);
}
