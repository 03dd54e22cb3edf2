/*
 * Runs one payment through the order-pay gateway and reports the outcome through the BasePay
 * notify methods. doPay first turns the server's pay parameters into an OrderParam, unwrapping
 * them if they arrive as a quoted JSON string. It then needs a foreground Activity, records the
 * statistics payload, and starts the gateway prepay with the merchant id and out-order number.
 * Each gateway callback maps to success or a numbered failure, and failure, cancel and a missing
 * Activity also cancel the order by its out-order number.
 */
package com.kwai.sdk.pay;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kwai.sdk.KwaiPayResultListener;
import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.stat.AccountStatistics;
import com.kwai.sdk.combus.statistics.StatisticsParams;
import com.kwai.sdk.init.annotation.ModuleProvider;
import com.kwai.sdk.pay.model.PayProvider;
import com.kwai.sdk.pay.model.PayResponseReader;
import com.kwai.sdk.pay.model.PayState;
import com.kwai.sdk.subbus.pay.PayPlugin;
import com.yxcorp.gateway.pay.api.PayCallback;
import com.yxcorp.gateway.pay.api.PayManager;
import com.yxcorp.gateway.pay.params.PayResult;

import io.reactivex.Observable;

import orderpay.OrderPayData.OrderParam;
import orderpay.OrderPaySdk;

import java.util.HashMap;

/**
 * Registered as the PayPlugin implementation of type 1, so the module loader builds it through the
 * no-argument constructor.
 */
@ModuleProvider(interfaceClass = PayPlugin.class, type = 1)
public class OrderSysPay extends BasePay {

    /**
     * The log tag is shared by every Logger call here, including the one inside the parser
     * callback.
     */
    private static final String TAG = "OrderSysPayV2";

    /**
     * OrderPaySdk.init() runs on every construction, so the SDK is initialised before
     * isPayAvailable calls OrderPaySdk.getInstance().
     */
    public OrderSysPay() {
        OrderPaySdk.init();
    }

    @Override
    void doPay(final PayResponseReader reader) {
        // The parser runs inside reader.readPayParam, and its return value, which may be null,
        // becomes orderParam for the rest of doPay.
        final OrderParam orderParam = reader.readPayParam(new PayResponseReader.Parser<OrderParam>() {
            @Override
            public OrderParam parse(String payParamJson) {

                // Unwrap a JSON object that arrives as a quoted, escaped string
                if (payParamJson.startsWith("\"")
                        && payParamJson.endsWith("\"")
                        && payParamJson.length() > 2) {
                    // For example, the text "{\"k\":\"v\"}" with its outer quotes loses those
                    // quotes here, and the next line turns it into {"k":"v"}; the length check
                    // leaves a bare "" untouched.
                    payParamJson = payParamJson.substring(1, payParamJson.length() - 1);
                    payParamJson = payParamJson.replace("\\\"", "\"");
                    // Doubled backslashes are collapsed only after the escaped quotes have been
                    // restored, so a \\ pair is reduced to one backslash and is not read as part
                    // of a \" escape.
                    payParamJson = payParamJson.replace("\\\\", "\\");
                }

                OrderParam orderParam = null;
                try {
                    // Malformed JSON throws, the exception is only logged, and null is returned,
                    // which doPay then reports as failure 3013.
                    orderParam = new Gson().fromJson(payParamJson, OrderParam.class);
                } catch (Exception e) {
                    Logger.i(TAG, Log.getStackTraceString(e));
                }
                return orderParam;
            }
        });

        // A null orderParam means no order number was obtained, so no cancelOrder call is made on
        // this path.
        if (orderParam == null) {
            notifyPayFail(3013, "\u670d\u52a1\u7aef\u8fd4\u56de\u53c2\u6570\u4e0d\u6b63\u786e");
            return;
        }
        Logger.d(TAG, "orderParam :" + orderParam.toString());
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity == null) {
            notifyPayFail(1005, "\u65e0\u6cd5\u627e\u5230\u524d\u53f0\u754c\u9762");
            // The fail notice is sent first and the order is cancelled afterwards, because without
            // a foreground screen the gateway cannot be started.
            cancelOrder(orderParam.getOutOrderNo());
            return;
        }

        // The payload is stored before the prepay starts, so statistics raised while the gateway
        // is running already carry the provider details.
        StatisticsParams.setPayLoad(buildPayLoad(payInfo.getPayProvider()));

        PayManager.getInstance().startKspayOrderPrepay(
                activity, orderParam.getMerchantId(), orderParam.getOutOrderNo(), new PayCallback() {
                    @Override
                    public void onPaySuccess(PayResult payResult) {
                        Logger.i(TAG, "onPaySuccess payResult \n{ "
                                + "mCode : " + payResult.mCode + " \n"
                                + "mTradeNo : " + payResult.mTradeNo + " \n"
                                + "mMerchantId : " + payResult.mMerchantId + " \n"
                                + "mProvider : " + payResult.mProvider + " \n"
                                + "mCompleteTime : " + payResult.mCompleteTime + " \n"
                                + "mIncentiveAmount : " + payResult.mIncentiveAmount + " \n"
                                + " }");
                        // The success result carries the request's order id, the raw pay data and
                        // the out-order number that was captured from the parsed parameters.
                        notifyPaySucceed(new KwaiPayResultListener.DataSucceed(
                                reader.getPayRequest().getOrderId(), reader.getPayData(), orderParam.getOutOrderNo()));
                    }

                    @Override
                    public void onPayFailure(PayResult payResult) {
                        Logger.i(TAG, "onPayFailure payResult { "
                                + "mCode : " + payResult.mCode + " \n"
                                + "mTradeNo : " + payResult.mTradeNo + " \n"
                                + "mMerchantId : " + payResult.mMerchantId + " \n"
                                + "mProvider : " + payResult.mProvider + " \n"
                                + "mCompleteTime : " + payResult.mCompleteTime + " \n"
                                + "mCompleteTime : " + payResult.mIncentiveAmount + " \n"
                                + " }");
                        // Unlike the success path, the order is cancelled before the caller is
                        // notified with code 3002.
                        cancelOrder(orderParam.getOutOrderNo());
                        notifyPayFail(3002, "\u652f\u4ed8\u5931\u8d25");
                    }

                    @Override
                    public void onPayCancel(PayResult payResult) {
                        Logger.d(TAG, "onPayCancel payResult { "
                                + "mCode : " + payResult.mCode + " \n"
                                + "mTradeNo : " + payResult.mTradeNo + " \n"
                                + "mMerchantId : " + payResult.mMerchantId + " \n"
                                + "mProvider : " + payResult.mProvider + " \n"
                                + "mCompleteTime : " + payResult.mCompleteTime + " \n"
                                + "mCompleteTime : " + payResult.mIncentiveAmount + " \n"
                                + " }");
                        cancelOrder(orderParam.getOutOrderNo());
                        notifyPayFail(3003, "\u652f\u4ed8\u53d6\u6d88");
                        // #事件上报:#取消支付
                        HashMap<String, String> params = new HashMap<>();
                        // getPayType() is sent as a string under "type", and the event is sent
                        // only after the cancel result has been delivered.
                        params.put("type", String.valueOf(getPayType()));
                        AccountStatistics.onEvent("allin_sdk_pay_cancel_click", params);
                    }

                    @Override
                    public void onPayUnknown(PayResult payResult) {
                        Logger.d(TAG, "onPayCancel payResult { "
                                + "mCode : " + payResult.mCode + " \n"
                                + "mTradeNo : " + payResult.mTradeNo + " \n"
                                + "mMerchantId : " + payResult.mMerchantId + " \n"
                                + "mProvider : " + payResult.mProvider + " \n"
                                + "mCompleteTime : " + payResult.mCompleteTime + " \n"
                                + "mCompleteTime : " + payResult.mIncentiveAmount + " \n"
                                + " }");
                        // An unknown outcome is reported exactly like a success, with the same
                        // DataSucceed contents, and the order is not cancelled.
                        notifyPaySucceed(new KwaiPayResultListener.DataSucceed(
                                reader.getPayRequest().getOrderId(), reader.getPayData(), orderParam.getOutOrderNo()));
                    }
                });

    }

    @Override
    String buildPayLoad(PayProvider provider) {
        JsonObject result = new JsonObject();
        result.addProperty("payVersion", 1);
        result.addProperty("providerCode", 1);
        // Only the EMPTY instance itself is skipped, since this is a reference comparison; for it
        // the payload is just {"payVersion":1,"providerCode":1}.
        if (provider != PayProvider.EMPTY) {
            result.addProperty("payProvider", provider.getPayProvider());
            result.addProperty("payMethod", provider.getPayMethod());
        }
        Logger.d(TAG, "pay load : " + result.toString());
        return result.toString();
    }

    @Override
    boolean isPayAvailable() {
        // Availability depends entirely on the order-pay SDK, which is checked against the
        // application context rather than an Activity.
        return OrderPaySdk.getInstance().isAvailable(AppContextHolder.getContext());
    }

    @Override
    Observable<PayState> getPayState() {
        // This always emits NORMAL once and then completes, so callers never see any other state
        // from this class.
        return Observable.just(PayState.NORMAL);
    }
}
