/*
 * doPay parses the pay param as a JSON object and builds a CashierDeskInfo from its coupons and
 * providers. It then either goes straight to prepay or first routes to the cashier desk view and
 * waits for its JSON reply. prepay records the chosen provider in payInfo and the statistics pay
 * load, then posts the desk choice. On success it starts GatewayH5PayActivity with a
 * ResultReceiver that turns the page's result code into notifyPaySucceed or notifyPayFail. Every
 * failure after the order exists also calls cancelOrder, except an H5 code other than 3003 and a
 * prepay network error.
 */
package com.kwai.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.kwai.sdk.KwaiPayResultListener;
import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.GlobalConfigHelper;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.combus.statistics.StatisticsParams;
import com.kwai.sdk.combus.util.AppUtils;
import com.kwai.sdk.combus.view.router.KwaiRouter;
import com.kwai.sdk.combus.view.router.KwaiRouterResult;
import com.kwai.sdk.gatewaypay.response.PrepayResult;
import com.kwai.sdk.gatewaypay.ui.GatewayH5PayActivity;
import com.kwai.sdk.init.annotation.ModuleProvider;
import com.kwai.sdk.pay.model.CashierDeskInfo;
import com.kwai.sdk.pay.model.PayProvider;
import com.kwai.sdk.pay.model.PayResponseReader;
import com.kwai.sdk.pay.model.PayState;
import com.kwai.sdk.subbus.pay.PayPlugin;
import com.kwai.sdk.subbus.pay.model.CouponBean;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Pay type 2: the cashier desk (CouponDeskView, route "view_coupon_desk", when the global config's
 * coupon switch is on), then the provider's H5 page in GatewayH5PayActivity. It lives beside
 * OrderSysPay because BasePay's steps are package-private.
 * The pay param holds the order's outOrderNo and the desk's coupons and providers.
 */
@ModuleProvider(interfaceClass = PayPlugin.class, type = 2)
public class GatewayPay extends BasePay {

    private static final String TAG = "GatewayPay";

    @Override
    void doPay(final PayResponseReader reader) {
        // The parser turns malformed JSON or a non-object into null, and readPayParam gives null
        // for an empty param, so both end in the check below.
        final JsonObject payParam = reader.readPayParam(new PayResponseReader.Parser<JsonObject>() {
            @Override
            public JsonObject parse(String payParamJson) {
                try {
                    return JsonParser.parseString(payParamJson).getAsJsonObject();
                } catch (Exception e) {
                    Logger.debug(TAG, "pay param : " + e);
                    return null;
                }
            }
        });
        // outOrderNo is required because every later cancel, prepay and success report uses it.
        if (payParam == null || !payParam.has("outOrderNo")) {
            notifyPayFail(3013, "bad pay param");
            return;
        }
        final String outOrderNo = payParam.get("outOrderNo").getAsString();
        final Gson gson = new Gson();
        // A missing coupons or providers key makes Gson return null, and CashierDeskInfo receives
        // that null as it is.
        List<CouponBean> coupons = gson.fromJson(payParam.get("coupons"), new TypeToken<List<CouponBean>>() {
        }.getType());
        List<PayProvider> providers = gson.fromJson(payParam.get("providers"), new TypeToken<List<PayProvider>>() {
        }.getType());
        final CashierDeskInfo deskInfo = new CashierDeskInfo(coupons, providers);
        // The order already exists at this point, so it is cancelled before failing when there is
        // no provider to pay it.
        if (deskInfo.isProvidersEmpty()) {
            cancelOrder(outOrderNo);
            notifyPayFail(3013, "no pay provider");
            return;
        }
        // With the switch off, the desk is skipped and no coupon is applied.
        if (!GlobalConfigHelper.isCouponSwitchOn()) {
            deskInfo.clearSelectedCoupon();
            prepay(reader, outOrderNo, deskInfo);
            return;
        }
        // The desk view gets the product name, the total price (price times count, so 600 times 3
        // sends 1800), the coupons as JSON text or an empty string, and the pay type; its reply
        // comes back as a JSON string.
        KwaiRouter.getInstance()
                .get("view_coupon_desk")
                .with("product_name", payInfo.getProductName())
                .with("product_price", payInfo.getPrice() * payInfo.getCount())
                .with("product_coupon", coupons == null ? "" : gson.toJson(coupons))
                .with("key_statics_type", getPayType())
                .request(new KwaiRouter.RouterResponse() {
                    @Override
                    public void handleResponse(String response) {
                        KwaiRouterResult result = gson.fromJson(response, KwaiRouterResult.class);
                        // Any code other than SUCCESS is treated as a cancel: the order is
                        // cancelled and 3003 is reported.
                        if (result.getCode() != KwaiRouterResult.SUCCESS) {
                            cancelOrder(outOrderNo);
                            notifyPayFail(3003, "pay cancel");
                            return;
                        }
                        // The desk returns the picked coupon; useCoupon false clears any earlier
                        // selection, so prepay sends no coupon.
                        CouponBean coupon = gson.fromJson(result.getData(), CouponBean.class);
                        if (coupon.useCoupon) {
                            deskInfo.selectCouponById(coupon.id);
                        } else {
                            deskInfo.clearSelectedCoupon();
                        }
                        prepay(reader, outOrderNo, deskInfo);
                    }
                });
    }

    /**
     * Sends the desk's choice to the game server and opens the provider's H5 page with its answer.
     */
    private void prepay(final PayResponseReader reader, final String outOrderNo, final CashierDeskInfo deskInfo) {
        // The provider is stored before the pay load is built, so the statistics carry the chosen
        // provider and method.
        payInfo.setPayProvider(deskInfo.getSelectProvider());
        StatisticsParams.setPayLoad(buildPayLoad(payInfo.getPayProvider()));
        KwaiHttp.ins().getService(PayService.class)
                .prepay(outOrderNo, deskInfo.toExposedJson())
                .compose(RxSchedulers.<PrepayResult>ioToMain())
                .subscribe(new Consumer<PrepayResult>() {
                    @Override
                    public void accept(PrepayResult prepayResult) throws Exception {
                        if (!prepayResult.isSuccess()) {
                            cancelOrder(outOrderNo);
                            notifyPayFail(prepayResult.getResult(), prepayResult.getErrorMsg());
                            return;
                        }
                        Activity activity = ActivityTracker.getInstance().getTopActivity();
                        // Without a top activity the H5 page cannot be opened, so the order is
                        // cancelled and 1005 is reported.
                        if (activity == null) {
                            notifyPayFail(1005, "no activity");
                            cancelOrder(outOrderNo);
                            return;
                        }
                        Intent intent = new Intent(activity, GatewayH5PayActivity.class);
                        intent.putExtra("provider", deskInfo.getSelectProvider().getPayProvider());
                        intent.putExtra("prepay_response", prepayResult);
                        // The receiver posts to the main looper, so the result callback runs on
                        // the main thread wherever the H5 activity sends it from.
                        intent.putExtra("result_receiver", new ResultReceiver(new Handler(Looper.getMainLooper())) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                // A missing bundle gives 0. 1 means paid, and 3003 means cancel,
                                // which also cancels the order. Any other code, 0 included, is
                                // passed through as the fail code.
                                int code = resultData == null ? 0 : resultData.getInt("RESULT_CODE");
                                Logger.debug(TAG, "h5 pay result : " + code);
                                if (code == 1) {
                                    // Success returns the request's order id, the server's pay
                                    // data and outOrderNo to the game.
                                    notifyPaySucceed(new KwaiPayResultListener.DataSucceed(
                                            reader.getPayRequest().getOrderId(), reader.getPayData(), outOrderNo));
                                } else if (code == 3003) {
                                    cancelOrder(outOrderNo);
                                    notifyPayFail(3003, "pay cancel");
                                } else {
                                    notifyPayFail(code, "pay fail");
                                }
                            }
                        });
                        activity.startActivity(intent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        notifyPayFail(KwaiErrorCode.CODE_HTTP_ERROR_NETWORK, String.valueOf(throwable));
                    }
                });
    }

    @Override
    String buildPayLoad(PayProvider provider) {
        // payVersion and providerCode are fixed at 2. payProvider and payMethod are added only
        // when provider is not the EMPTY instance; this is an identity check, so a separate empty
        // provider is still written.
        JsonObject result = new JsonObject();
        result.addProperty("payVersion", 2);
        result.addProperty("providerCode", 2);
        if (provider != PayProvider.EMPTY) {
            result.addProperty("payProvider", provider.getPayProvider());
            result.addProperty("payMethod", provider.getPayMethod());
        }
        Logger.debug(TAG, "pay load : " + result.toString());
        return result.toString();
    }

    @Override
    boolean isPayAvailable() {
        return AppUtils.isPayPluginSupported();
    }

    @Override
    Observable<PayState> getPayState() {
        // Emits NORMAL at once, so BasePay goes straight to createOrder.
        return Observable.just(PayState.NORMAL);
    }
}
