/*
 * Tests the global config sync end to end. Options served for the demo app id are picked up at
 * init. Syncs made while offline still notify ConfigUpdateEvent listeners without changing any
 * values. After reconnecting, a connectivity broadcast runs the one pending retry and leaves none
 * behind.
 */
package com.kwai.sdk.combus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kwai.sdk.combus.event.ConfigUpdateEvent;
import com.kwai.sdk.combus.rx.RxEventBus;
import com.kwai.sdk.example.DemoGameActivity;
import com.kwai.sdk.server.CoreRoutes;
import com.kwai.sdk.server.GameServerStandIn;
import com.kwai.sdk.test.SdkTestSupport;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GlobalConfigTest {

    @Test
    public void configIsSyncedAtInitAndRetriedWhenTheNetworkIsBack() {
        GameServerStandIn server = GameServerStandIn.start();
        try {
            // The options map is shared by reference, so later puts change what the server
            // answers.
            Map<String, Object> options = CoreRoutes.defaults();
            options.put("coupon_switch", true);
            server.routes(CoreRoutes.class).options.put(DemoGameActivity.APP_ID, options);

            Robolectric.buildActivity(DemoGameActivity.class).setup();
            // Polls until the coupon switch set above shows up, which proves the init sync reached
            // the server.
            SdkTestSupport.await("config sync", GlobalConfigHelper::isCouponSwitchOn);
            assertFalse(GlobalConfigHelper.isTransferPermission());

            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = cm.getActiveNetworkInfo();
            // Clearing the active network is how the test goes offline.
            shadowOf(cm).setActiveNetworkInfo(null);
            // The server would now answer true, so a false value below shows that the offline
            // syncs fetched nothing.
            options.put("transfer_permission", true);
            List<Object> updates = new ArrayList<>();
            RxEventBus.INSTANCE.observe(ConfigUpdateEvent.class, RxEventBus.THREAD_POSTING).subscribe(updates::add);

            GlobalConfigHelper.syncGlobalConfig(DemoGameActivity.APP_ID);
            GlobalConfigHelper.syncGlobalConfig(DemoGameActivity.APP_ID);
            assertEquals("offline sync still tells its listeners", 2, updates.size());
            assertFalse(GlobalConfigHelper.isTransferPermission());

            List<Throwable> errors = new ArrayList<>();
            // Errors RxJava cannot deliver go to this list instead of the default handler, so a
            // stray failure from the extra broadcast is caught.
            RxJavaPlugins.setErrorHandler(errors::add);
            shadowOf(cm).setActiveNetworkInfo(online);
            // Restoring the network and sending CONNECTIVITY_ACTION triggers the retry that the
            // offline syncs left waiting.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            SdkTestSupport.await("retry", GlobalConfigHelper::isTransferPermission);
            assertTrue(GlobalConfigHelper.getSupportedVersions().contains("4.4.4"));
            // The next reconnect finds no retry left waiting.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            // An empty list means the second broadcast raised no undeliverable Rx error.
            assertEquals(new ArrayList<>(), errors);
        } finally {
            // Reset so the custom error handler does not leak into other tests.
            RxJavaPlugins.setErrorHandler(null);
            server.stop();
        }
    }
}
