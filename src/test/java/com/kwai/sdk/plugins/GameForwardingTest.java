/*
 * Robolectric tests that drive KwaiSdk's forwarding entry points from a built DemoGameActivity:
 * permission requests and their results, activity results and configuration changes, and
 * rebuilding the float view. setUp starts GameServerStandIn, builds and sets up the activity,
 * clears any permission delegate and sets a one-hour permission time limit. tearDown clears the
 * delegate again and stops the server, because these settings are made through static KwaiSdk
 * calls and would otherwise carry over into the next test. Permission answers land in one shared
 * list as strings, so each test compares the whole sequence of callbacks at once.
 */
package com.kwai.sdk.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.KwaiSdkInitConfig;
import com.kwai.sdk.combus.GameListenerManager;
import com.kwai.sdk.combus.view.floatview.FloatView;
import com.kwai.sdk.example.DemoGameActivity;
import com.kwai.sdk.server.GameServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameForwardingTest {

    private GameServerStandIn server;
    private DemoGameActivity game;
    /**
     * Each permission answer is stored as "requestCode permission grantResult", for example "1
     * android.permission.CAMERA 0", so order and content are checked with one equals.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        server = GameServerStandIn.start();
        game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
        KwaiSdk.setupPermissionDelegate(null);
        // 60 * 60 * 1000 = 3,600,000 ms, one hour, so a refusal made earlier in a test is still
        // inside the limit unless the test lowers it.
        KwaiSdk.setPermissionTimeLimit(60 * 60 * 1000L);
    }

    @After
    public void tearDown() {
        KwaiSdk.setupPermissionDelegate(null);
        server.stop();
    }

    /**
     * Only element 0 of permissions and grantResults is recorded, so this helper fits
     * single-permission requests only.
     */
    private void request(int code, String permission) {
        KwaiSdk.requestPermission(code, new String[]{permission},
                (requestCode, permissions, grantResults) ->
                        answers.add(requestCode + " " + permissions[0] + " " + grantResults[0]));
    }

    @Test
    public void grantedPermissionIsAnsweredAtOnce() {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        request(1, Manifest.permission.CAMERA);
        assertEquals(Arrays.asList("1 " + Manifest.permission.CAMERA + " 0"), answers);
        assertNull(shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void refusedPermissionComesBackFromTheGameAndWaitsForTheTimeLimit() {
        // RECORD_AUDIO is not granted, so the request is handed to the activity and no answer
        // exists until the result is forwarded.
        request(2, Manifest.permission.RECORD_AUDIO);
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertTrue(answers.isEmpty());
        // The test plays the game's role and forwards the activity's result with -1; only this
        // call produces the callback.
        KwaiSdk.onRequestPermissionsResult(game, 2, asked.requestedPermissions, new int[]{-1});
        assertEquals(Arrays.asList("2 " + Manifest.permission.RECORD_AUDIO + " -1"), answers);

        // Within the time limit it is not asked again: the answer is the current state.
        assertFalse(KwaiSdk.isAllowPermissionRequest(Manifest.permission.RECORD_AUDIO));
        List<String> delegated = new ArrayList<>();
        // The delegate only records what it is asked for; it stays empty for request 3, showing
        // the SDK answered from the current state (-1) without asking again.
        KwaiSdk.setupPermissionDelegate((activity, permissions, requestCode) -> delegated.add(permissions[0]));
        request(3, Manifest.permission.RECORD_AUDIO);
        assertEquals("3 " + Manifest.permission.RECORD_AUDIO + " -1", answers.get(1));
        assertTrue(delegated.isEmpty());

        // Past the limit the game's delegate asks for it.
        KwaiSdk.setPermissionTimeLimit(0);
        assertTrue(KwaiSdk.isAllowPermissionRequest(Manifest.permission.RECORD_AUDIO));
        request(4, Manifest.permission.RECORD_AUDIO);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), delegated);
        KwaiSdk.onRequestPermissionsResult(game, 4, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertEquals("4 " + Manifest.permission.RECORD_AUDIO + " 0", answers.get(2));
    }

    @Test
    public void activityResultAndConfigurationReachTheirListeners() {
        // The entry "7 -1 done" expected below follows from Activity.RESULT_OK being -1, and
        // "orientation 2" follows from ORIENTATION_LANDSCAPE being 2.
        GameListenerManager.ActivityResultListener results =
                (activity, requestCode, resultCode, data) -> answers.add(requestCode + " " + resultCode + " " + data.getAction());
        GameListenerManager.ConfigurationChangedListener configs =
                (activity, newConfig) -> answers.add("orientation " + newConfig.orientation);
        GameListenerManager.getInstance().addActivityResultListener(results);
        GameListenerManager.getInstance().addConfigurationChangedListener(configs);
        // The listeners are removed in finally because GameListenerManager.getInstance() is shared
        // and a leftover listener would record answers in later tests.
        try {
            KwaiSdk.onActivityResult(game, 7, Activity.RESULT_OK, new Intent("done"));
            Configuration landscape = new Configuration();
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            KwaiSdk.onConfigurationChanged(game, landscape);
        } finally {
            GameListenerManager.getInstance().removeActivityResultListener(results);
            GameListenerManager.getInstance().removeConfigurationChangedListener(configs);
        }
        assertEquals(Arrays.asList("7 -1 done", "orientation 2"), answers);
    }

    /**
     * Only direct children of android.R.id.content are scanned, so a FloatView nested deeper would
     * not be counted.
     */
    private List<View> floatViews() {
        List<View> found = new ArrayList<>();
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatView) {
                found.add(content.getChildAt(i));
            }
        }
        return found;
    }

    @Test
    public void reshowFloatViewWithTheFloatViewOnAndOff() {
        // Setting up the activity already leaves exactly one float view in the content view.
        assertEquals(1, floatViews().size());
        View before = floatViews().get(0);
        assertTrue(KwaiSdk.reshowFloatView());
        assertEquals(1, floatViews().size());
        // reshowFloatView replaces the view with a new instance rather than re-adding the old one,
        // while the count stays at one.
        assertTrue(floatViews().get(0) != before);

        // Re-initialising with the float view disabled makes reshowFloatView return false and
        // leave the current view in place, which assertSame checks; the init listener ignores both
        // outcomes.
        KwaiSdk.init(new KwaiSdkInitConfig.Builder().setApplication(game.getApplication())
                .setAppInfo(new KwaiSdkInitConfig.AppInfo(DemoGameActivity.APP_ID, "Demo Game", 0))
                .setFloatViewEnabled(false).setInitListener(new KwaiSdkInitConfig.InitListener() {
                    @Override
                    public void onSuccess(String channel) {
                    }

                    @Override
                    public void onError(String msg) {
                    }
                }).build());
        View shown = floatViews().get(0);
        assertFalse(KwaiSdk.reshowFloatView());
        assertSame(shown, floatViews().get(0));
    }
}
