/*
 * Robolectric tests of SDK start-up. Each test gets a fresh server from start(), which is stopped
 * afterwards. Init is launched either through DemoGameActivity or through a hand-built config, and
 * the tests check the listener reports, the init flags, the events recorded by the server's
 * CoreRoutes and plugin lookup.
 */
package com.kwai.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.PluginManager;
import com.kwai.sdk.combus.init.KwaiInitEvent;
import com.kwai.sdk.combus.init.KwaiSdkInitHelper;
import com.kwai.sdk.combus.rx.RxEventBus;
import com.kwai.sdk.example.DemoGameActivity;
import com.kwai.sdk.face.FaceService;
import com.kwai.sdk.face.FaceServiceImpl;
import com.kwai.sdk.pay.GatewayPay;
import com.kwai.sdk.pay.OrderSysPay;
import com.kwai.sdk.server.CoreRoutes;
import com.kwai.sdk.server.GameServerStandIn;
import com.kwai.sdk.subbus.ad.IAD;
import com.kwai.sdk.subbus.pay.PayPlugin;
import com.kwai.sdk.test.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KwaiSdkInitTest {

    private GameServerStandIn server;

    @Before
    public void startServer() {
        server = GameServerStandIn.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void initRunsTheChainAndReportsToTheServer() {
        List<Object> initEvents = new ArrayList<>();
        // Subscribed before the activity is built, so the init event cannot be missed.
        RxEventBus.INSTANCE.observe(KwaiInitEvent.class, RxEventBus.THREAD_POSTING).subscribe(initEvents::add);

        // Building and setting up DemoGameActivity is all this test does to start the SDK; the
        // assertions below expect init to be complete by the time setup returns.
        DemoGameActivity game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();

        assertEquals(Collections.singletonList("init success, channel ks"), game.getReports());
        assertTrue(KwaiSdkInitHelper.isInitialized());
        // Exactly one init event, so init did not run twice.
        assertEquals(1, initEvents.size());
        assertEquals(DemoGameActivity.APP_ID, KwaiSdk.getAppId());
        assertEquals("Demo Game", KwaiSdk.getAppName());
        assertTrue(KwaiSdk.getSdkInfo(), KwaiSdk.getSdkInfo().contains("sdk版本号：35"));
        CoreRoutes core = server.routes(CoreRoutes.class);
        // Events reach the server asynchronously, so the test polls for them instead of asserting
        // at once.
        SdkTestSupport.await("launch events", () -> core.eventNames().contains("allin_sdk_init"));
        assertTrue(core.eventNames().contains("allin_sdk_launch"));

        KwaiSdk.report("demo_level_up", Collections.singletonMap("level", "3"));
        SdkTestSupport.await("game event", () -> core.eventNames().contains("demo_level_up"));
        // The body of the event the server recorded must carry both the game's parameter and the
        // app id.
        String sent = core.events.get(core.eventNames().indexOf("demo_level_up")).toString();
        assertTrue(sent, sent.contains("\"level\":\"3\"") && sent.contains(DemoGameActivity.APP_ID));
    }

    @Test
    public void initWithoutAppIdReportsTheErrorAndInitialisesNothing() {
        List<String> errors = new ArrayList<>();
        // An empty app id is the one fault in this otherwise complete config.
        KwaiSdkInitConfig config = new KwaiSdkInitConfig.Builder()
                .setApplication(RuntimeEnvironment.getApplication())
                .setAppInfo(new KwaiSdkInitConfig.AppInfo("", "No Id", 0))
                .setInitListener(new KwaiSdkInitConfig.InitListener() {
                    @Override
                    public void onSuccess(String channel) {
                        errors.add("success " + channel);
                    }

                    @Override
                    public void onError(String msg) {
                        errors.add(msg);
                    }
                })
                .build();

        KwaiSdk.init(config);

        // Only the error message arrives; onSuccess is never called.
        assertEquals(Collections.singletonList("请设置appid"), errors);
        // The rejected config is not kept as the holder's init config.
        assertNotSame(config, AppContextHolder.getInitConfig());
        assertFalse(KwaiSdkInitHelper.isInitialized());
    }

    @Test
    public void pluginsAreFoundByTypeAndFallBackToEmpty() {
        assertTrue(PluginManager.getPlugin(FaceService.class) instanceof FaceServiceImpl);
        assertTrue(PluginManager.getPlugin(PayPlugin.class, 1) instanceof OrderSysPay);
        assertTrue(PluginManager.getPlugin(PayPlugin.class, 2) instanceof GatewayPay);
        // An unknown pay type and a plugin with no implementation found both resolve to the
        // interface's EMPTY instance rather than null.
        assertSame(PayPlugin.EMPTY, PluginManager.getPlugin(PayPlugin.class, 99));
        assertSame(IAD.EMPTY, PluginManager.getPlugin(IAD.class));
    }
}
