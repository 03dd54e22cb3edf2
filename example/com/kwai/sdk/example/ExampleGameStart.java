/*
 * Runs the demo game Activity under Robolectric while a local GameServerStandIn is up, waits for
 * the server to receive its first event, then prints what the game was told and which events
 * reached the server; the server is stopped even when the run throws.
 */
package com.kwai.sdk.example;

import com.kwai.sdk.server.CoreRoutes;
import com.kwai.sdk.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the example game under Robolectric against the game-server stand-in on 127.0.0.1:
 * `mvn -q test -Dtest=ExampleGameStart -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameStart {

    @Test
    public void start() throws Exception {
        GameServerStandIn server = GameServerStandIn.start();
        try {
            DemoGameActivity game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
            // Polls at most 100 times, about 2 seconds (100 × 20 ms), draining the main looper
            // each round so work posted there runs, and stops early once any event arrived.
            for (int i = 0; i < 100 && server.routes(CoreRoutes.class).events.isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            System.out.println("[demo game] the SDK reported: " + game.getReports());
            System.out.println("[demo game] the game server received events: "
                    + server.routes(CoreRoutes.class).eventNames());
        } finally {
            server.stop();
        }
    }
}
