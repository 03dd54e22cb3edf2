/*
 * Robolectric tests of KwaiSdk.pay taking its pay type from the server's pay config, and of type 1
 * against PayRoutes and PayManager. setUp starts GameServerStandIn and clears the outcomes
 * PayManager was told to give. Each test starts the game with startGame, pays an order built by
 * order, and blocks in payAndWait until the listener answers; awaitState then waits for the server
 * order to reach a state. startGame, order and payAndWait are shared with other test classes.
 */
package com.kwai.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.kwai.sdk.KwaiPayResultListener;
import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.ConfigProvider;
import com.kwai.sdk.example.DemoGameActivity;
import com.kwai.sdk.server.GameServerStandIn;
import com.kwai.sdk.server.PayRoutes;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.bean.LoginResponse;
import com.kwai.sdk.subbus.pay.model.KwaiPayInfo;
import com.kwai.sdk.test.SdkTestSupport;
import com.yxcorp.gateway.pay.api.PayManager;
import com.yxcorp.gateway.pay.params.PayResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * KwaiSdk.pay: the pay type from the server's pay config, and type 1 (OrderSysPay) against the
 * billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private GameServerStandIn server;
    private PayRoutes pay;
    private ActivityController<DemoGameActivity> game;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        server = GameServerStandIn.start();
        pay = server.routes(PayRoutes.class);
        PayManager.clearOrderOutcomes();
    }

    @After
    public void tearDown() {
        // Every test sets game, so it is closed here without a null check.
        game.pause().stop().destroy();
        server.stop();
    }

    /** Starts the game with this pay code from the server and a logged-in player. */
    public static ActivityController<DemoGameActivity> startGame(PayRoutes pay, int payCode) {
        pay.payConfigs.put(DemoGameActivity.APP_ID, Map.of("payCode", payCode, "pluginMode", 1));
        ActivityController<DemoGameActivity> game = Robolectric.buildActivity(DemoGameActivity.class).setup();
        // Holds until the SDK's config reports the same payCode, so no pay runs with the previous
        // type.
        SdkTestSupport.await("pay config", () -> ConfigProvider.getInstance().getConfig().getPayCode() == payCode);
        // Logs in as game id g1 directly through LoginManager, after the config has arrived.
        LoginManager.getInstance().onLoginSuccess(1L, new Gson().fromJson(
                "{\"result\":1,\"gameId\":\"g1\",\"gameToken\":\"t1\"}", LoginResponse.class));
        return game;
    }

    /**
     * Builds an order with product "gems". The server's out order number is this id with "out_" in
     * front.
     */
    public static KwaiPayInfo order(String id, int price) {
        KwaiPayInfo info = new KwaiPayInfo();
        info.setOrderId(id);
        info.setProductName("gems");
        info.setPrice(price);
        return info;
    }

    /** Pays; what the listener heard: DataSucceed or the error code. */
    static Object payAndWait(KwaiPayInfo info, List<Object> results) {
        results.clear();
        KwaiSdk.pay(info, new KwaiPayResultListener() {
            @Override
            public void onSuccess(DataSucceed data) {
                results.add(data);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                results.add(errorCode);
            }
        });
        SdkTestSupport.await("pay result", () -> !results.isEmpty());
        // Returns only the first answer; any later one stays in results until the next call clears
        // the list.
        return results.get(0);
    }

    private void awaitState(String outOrderNo, String state) {
        SdkTestSupport.await(outOrderNo + " " + state, () -> state.equals(pay.orders.get(outOrderNo).state));
    }

    @Test
    public void typeOneAnswersAsTheBillingStandInSays() {
        game = startGame(pay, 1);
        // With no outcome set for out_refused, the answer is 3002 and the server order ends up
        // cancelled.
        assertEquals(3002, payAndWait(order("refused", 600), results));
        awaitState("out_refused", "cancelled");

        // Outcomes are keyed by the out order number, not by the game's order id.
        PayManager.setOrderOutcome("out_paid", PayResult.CODE_SUCCESS);
        KwaiPayResultListener.DataSucceed paid = (KwaiPayResultListener.DataSucceed) payAndWait(order("paid", 600), results);
        assertEquals("paid", paid.getOrderId());
        assertEquals("out_paid", paid.getOutOrderNo());
        // The pay data is the order id and price as JSON.
        assertEquals("{\"orderId\":\"paid\",\"price\":600}", paid.getPayData());

        PayManager.setOrderOutcome("out_cancel", PayResult.CODE_CANCEL);
        assertEquals(3003, payAndWait(order("cancel", 600), results));
        awaitState("out_cancel", "cancelled");

        PayManager.setOrderOutcome("out_unknown", PayResult.CODE_UNKNOWN);
        // An unknown outcome is still reported to the game as success.
        assertTrue(payAndWait(order("unknown", 600), results) instanceof KwaiPayResultListener.DataSucceed);
    }

    @Test
    public void noActivityFailsAndCancelsTheOrder() {
        game = startGame(pay, 1);
        // Finishes whatever ActivityTracker reports as the top activity until none is left, so the
        // pay has no activity to run on.
        for (Activity a; (a = ActivityTracker.getInstance().getTopActivity()) != null; ) {
            a.finish();
        }
        PayManager.setOrderOutcome("out_alone", PayResult.CODE_SUCCESS);
        // The pay fails with 1005 even though the outcome would be success, and the server order
        // is cancelled.
        assertEquals(1005, payAndWait(order("alone", 600), results));
        awaitState("out_alone", "cancelled");
    }

    @Test
    public void unreadablePayParamFails() {
        game = startGame(pay, 1);
        // For apps in formTextApps the pay param cannot be read, and the pay fails with 3013.
        pay.formTextApps.add(DemoGameActivity.APP_ID);
        assertEquals(3013, payAndWait(order("text", 600), results));
    }

    @Test
    public void payTypeComesFromTheServer() {
        game = startGame(pay, 0);
        assertEquals(KwaiErrorCode.CHANNELL_UNSUPPORT, payAndWait(order("none", 600), results));
        // Pay code 0 fails with CHANNELL_UNSUPPORT before any order reaches the server.
        assertTrue(pay.orders.isEmpty());
    }
}
