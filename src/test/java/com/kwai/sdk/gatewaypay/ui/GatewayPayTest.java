/*
 * Robolectric tests of pay type 2: the coupon desk that prices an order, the H5 pay activity
 * opened once the order is prepaid, and RetryPolicy's rule for retrying a failed order query.
 * startGame sets the coupon switch through CoreRoutes options, then starts and logs in the game
 * through PayTest.startGame. pay records the listener's answer in results. awaitH5Page waits until
 * PayRoutes shows the order as prepaid and the game has started an activity, then builds
 * GatewayH5PayActivity from that intent. tearDown closes the game only when one was started.
 */
package com.kwai.sdk.gatewaypay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.kwai.sdk.KwaiPayResultListener;
import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.R;
import com.kwai.sdk.combus.GlobalConfigHelper;
import com.kwai.sdk.combus.net.RetryException;
import com.kwai.sdk.combus.view.FrameViewContainer;
import com.kwai.sdk.example.DemoGameActivity;
import com.kwai.sdk.pay.PayTest;
import com.kwai.sdk.server.CoreRoutes;
import com.kwai.sdk.server.GameServerStandIn;
import com.kwai.sdk.server.PayRoutes;
import com.kwai.sdk.subbus.pay.ui.CouponDeskView;
import com.kwai.sdk.test.SdkTestSupport;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pay type 2 (GatewayPay): the coupon desk and list, then GatewayH5PayActivity over the billing
 * stand-in's H5 pages; and the order query's retry rule.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayPayTest {

    private GameServerStandIn server;
    private PayRoutes pay;
    private ActivityController<DemoGameActivity> game;
    /**
     * One entry per answer: a DataSucceed on success or the Integer error code. pay clears the
     * list first.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        server = GameServerStandIn.start();
        pay = server.routes(PayRoutes.class);
    }

    @After
    public void tearDown() {
        // h5PageSetupFailure never starts a game, so game can be null here.
        if (game != null) {
            game.pause().stop().destroy();
        }
        server.stop();
    }

    private void startGame(boolean couponSwitch) {
        Map<String, Object> options = CoreRoutes.defaults();
        options.put("coupon_switch", couponSwitch);
        server.routes(CoreRoutes.class).options.put(DemoGameActivity.APP_ID, options);
        game = PayTest.startGame(pay, 2);
        // The options are in place before the game starts, and this wait holds until the SDK's
        // global config shows the chosen switch, so pay never runs with the old value.
        SdkTestSupport.await("coupon switch", () -> GlobalConfigHelper.isCouponSwitchOn() == couponSwitch);
    }

    private void pay(String orderId) {
        results.clear();
        KwaiSdk.pay(PayTest.order(orderId, 1000), new KwaiPayResultListener() {
            @Override
            public void onSuccess(DataSucceed data) {
                results.add(data);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                results.add(errorCode);
            }
        });
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if no view
     * has that id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The H5 pay page the SDK opened once the order was prepaid. */
    private GatewayH5PayActivity awaitH5Page(String outTradeNo) {
        // outTradeNo is the game's order id with "out_" in front; for example, order "desk"
        // becomes out_desk.
        SdkTestSupport.await("prepay", () -> pay.orders.containsKey(outTradeNo)
                && "prepaid".equals(pay.orders.get(outTradeNo).state));
        // Peeks first so the wait does not consume the intent that the next line takes.
        SdkTestSupport.await("h5 page", () -> shadowOf(game.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(GatewayH5PayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GatewayH5PayActivity.class, intent).setup().get();
    }

    @Test
    public void couponDeskPicksACouponAndShowsThePrice() {
        // The third argument is taken off the price in the price's unit. On this 1000 order the
        // desk's first pick, c1, shows -￥1 and ￥9, and choosing c2 gives -￥3 and ￥7.
        pay.coupons.add(PayRoutes.coupon("c1", "one off", 100, 0));
        pay.coupons.add(PayRoutes.coupon("c2", "three off", 300, 500));
        pay.coupons.add(PayRoutes.coupon("c3", "too big", 5000, 2000));
        startGame(true);
        pay("desk");
        SdkTestSupport.await("desk", () -> FrameViewContainer.getCurrent().getTopFrame() instanceof CouponDeskView);
        View desk = FrameViewContainer.getCurrent().getTopFrame().getView();
        assertEquals("-￥1", text(desk, R.id.tv_coupon_price));
        assertEquals("￥9", text(desk, R.id.tv_pay_price));

        // Tapping the coupon price opens the list as the new top frame. It holds two rows, c1 then
        // c2, with c3 left out, so child 1 is c2.
        desk.findViewById(R.id.tv_coupon_price).performClick();
        ViewGroup list = FrameViewContainer.getCurrent().getTopFrame().getView().findViewById(R.id.ll_coupon_list);
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        // The desk view read earlier is updated in place after the pick.
        assertEquals("-￥3", text(desk, R.id.tv_coupon_price));
        assertEquals("￥7", text(desk, R.id.tv_pay_price));

        desk.findViewById(R.id.tv_next).performClick();
        awaitH5Page("out_desk");
        assertEquals("c2", pay.orders.get("out_desk").couponId);
        // The server order keeps the chosen coupon and the discounted amount: 1000 - 300 = 700.
        assertEquals(700, pay.orders.get("out_desk").amount);
    }

    /** The WeChat page hands over to the WeChat app, which returns to the page; back may follow. */
    private void payByWechat(String orderId, boolean playerPays, boolean back) throws Exception {
        startGame(false);
        pay(orderId);
        GatewayH5PayActivity page = awaitH5Page("out_" + orderId);
        WebView web = page.findViewById(R.id.web_view);
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // The loaded URL is opened without following redirects, so the Location header yields the
        // app link the page redirects to. The WebView client must claim that link.
        connection.setInstanceFollowRedirects(false);
        String wechatApp = connection.getHeaderField("Location");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, wechatApp));
        // The client starts the app for a result, with the link as the intent's data.
        Intent toWechat = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(wechatApp, toWechat.getDataString());
        if (playerPays) {
            // The order is marked paid before the page gets the result, so the query that follows
            // finds it paid.
            pay.markPaid("out_" + orderId);
        }
        shadowOf(page).receiveResult(toWechat, Activity.RESULT_OK, null);
        if (back) {
            page.onBackPressed();
        }
        // Advances the main looper by one second so delayed work the page posted has run before
        // waiting for the result.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SdkTestSupport.await("pay result", () -> !results.isEmpty());
    }

    @Test
    public void h5PagePaid() throws Exception {
        payByWechat("wx_paid", true, false);
        assertEquals("out_wx_paid", ((KwaiPayResultListener.DataSucceed) results.get(0)).getOutOrderNo());
    }

    @Test
    public void h5PageUnpaidAfterTheRetry() throws Exception {
        payByWechat("wx_unpaid", false, false);
        // An order still unpaid after the query's retry ends in code 3021.
        assertEquals(3021, results.get(0));
    }

    /** Back while the order is queried, then the delayed finish: one query, one result. */
    @Test
    public void h5PageBackWhileQuerying() throws Exception {
        payByWechat("wx_back", true, true);
        // A real sleep and then an idle give a second result time to arrive; the list must still
        // hold exactly one.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
    }

    /** A prepay extra of the wrong type closes the page with one result: code 0. */
    @Test
    public void h5PageSetupFailure() {
        List<Integer> codes = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GatewayH5PayActivity.class)
                .putExtra("provider", "ALIPAY").putExtra("prepay_response", "not a prepay")
                .putExtra("result_receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        codes.add(resultCode);
                    }
                });
        GatewayH5PayActivity page = Robolectric.buildActivity(GatewayH5PayActivity.class, intent).setup().get();
        assertEquals(List.of(0), codes);
        // The code sent to the receiver, 0, is also the activity's result code.
        assertEquals(0, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void h5PageCancelled() {
        // Reversing pay.providers changes which provider the order goes through; this order still
        // reaches the H5 page.
        Collections.reverse(pay.providers);
        startGame(false);
        pay("ali");
        GatewayH5PayActivity page = awaitH5Page("out_ali");
        // The page's back button cancels: the listener gets 3003, and the server order later
        // becomes cancelled.
        page.findViewById(R.id.back_btn).performClick();
        SdkTestSupport.await("pay result", () -> !results.isEmpty());
        assertEquals(3003, results.get(0));
        SdkTestSupport.await("cancelled", () -> "cancelled".equals(pay.orders.get("out_ali").state));
    }

    @Test
    public void retryRuleCountsOnlyRetryExceptions() {
        TestScheduler time = new TestScheduler();
        // Every computation-scheduler use is routed to the TestScheduler, so retry delays pass
        // only when the test advances time. finally restores the default.
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        try {
            AtomicInteger calls = new AtomicInteger();
            TestObserver<Object> unpaid = Observable.error(() -> {
                calls.incrementAndGet();
                return new RetryException();
            }).retryWhen(new RetryPolicy(null, new AtomicInteger(), 2)).test();
            time.advanceTimeBy(1999, TimeUnit.MILLISECONDS);
            assertEquals(1, calls.get());
            time.advanceTimeBy(1, TimeUnit.MILLISECONDS);
            assertEquals(2, calls.get());
            time.advanceTimeBy(3, TimeUnit.SECONDS);
            assertEquals(3, calls.get());
            unpaid.assertError(RetryException.class);

            AtomicInteger tries = new AtomicInteger();
            // The first failure is an IOException and the second a RetryException. With a limit of
            // 0, the IOException is still retried within 1 s, and the first RetryException ends
            // the stream, so only RetryExceptions count against the limit.
            TestObserver<Object> other = Observable.error(() -> tries.incrementAndGet() == 1
                    ? new IOException() : new RetryException())
                    .retryWhen(new RetryPolicy(null, new AtomicInteger(), 0)).test();
            time.advanceTimeBy(1, TimeUnit.SECONDS);
            assertEquals(2, tries.get());
            other.assertError(RetryException.class);
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }
}
