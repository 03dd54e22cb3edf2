package com.kwai.sdk.pay;

import com.kwai.sdk.combus.bean.KwaiCommomResponse;
import com.kwai.sdk.gatewaypay.response.PrepayResult;
import com.kwai.sdk.pay.model.PayOrderResponse;
import com.kwai.sdk.pay.model.QueryOrderResult;
import com.kwai.sdk.subbus.pay.model.KwaiPayInfo;
import com.kwai.sdk.subbus.pay.model.PayConfig;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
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

    /**
     * 支付配置: the pay type and plug-in mode of the game.
     */
    @GET("/game/pay/config")
    Observable<PayConfig> getPayConfig();

    /**
     * 创建订单 for the given pay type from the game's pay info.
     */
    @POST("/game/pay/order")
    Observable<PayOrderResponse> createOrder(@Query("payType") int payType, @Body KwaiPayInfo payInfo);

    /**
     * 取消订单
     */
    @FormUrlEncoded
    @POST("/game/pay/order/cancel")
    Observable<KwaiCommomResponse> cancelOrder(@Field("outOrderNo") String outOrderNo);

    /**
     * 预下单 with the cashier desk's choice (CashierDeskInfo.toExposedJson).
     */
    @FormUrlEncoded
    @POST("/game/pay/prepay")
    Observable<PrepayResult> prepay(@Field("outOrderNo") String outOrderNo, @Field("cashierDesk") String cashierDesk);
}
