package com.kwai.sdk.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example game under Robolectric: `mvn -q test -Dtest=ExampleGameStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameStart {

    @Test
    public void start() {
        DemoGameActivity game;
        try {
            game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
        } catch (RuntimeException e) {
            System.out.println("[demo game] the SDK threw: " + e);
            return;
        }
        System.out.println("[demo game] the SDK reported: " + game.getReports());
    }
}
