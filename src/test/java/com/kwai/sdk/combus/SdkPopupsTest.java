/*
 * Robolectric tests of where the SDK's own pop-ups land: an alert dialog, and FloatView children
 * of an activity's content view. setUp starts GameServerStandIn and sets PrivacyManager's private
 * agreed flag back to false through reflection. Activities are built through show, which records
 * every controller so tearDown can pause, stop and destroy them before stopping the server. One
 * test lets Splash call init itself before privacy is agreed, then checks that the pop-ups skip it
 * and appear on the next activity. The other agrees first, inits from the application, and expects
 * exactly one FloatView on the first activity.
 */
package com.kwai.sdk.combus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.KwaiSdkInitConfig;
import com.kwai.sdk.combus.permission.PrivacyManager;
import com.kwai.sdk.combus.view.floatview.FloatView;
import com.kwai.sdk.server.GameServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The pop-ups the SDK shows by itself: which Activity they land on.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPopupsTest {

    /** A splash screen on the pop black list that starts the SDK before privacy is agreed. */
    public static class Splash extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The splash name is set before init runs, so it is already in place when the SDK
            // starts from inside this activity's onCreate.
            KwaiSdk.setSplashActivityName(Splash.class.getName());
            init(getApplication());
        }
    }

    /**
     * Every controller built by show, in creation order; tearDown walks this list so no activity
     * stays resumed into the next test.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();
    private GameServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = GameServerStandIn.start();
        // The agreement outlives a test in the singleton: each test starts unagreed.
        Field agreed = PrivacyManager.class.getDeclaredField("agreed");
        agreed.setAccessible(true);
        agreed.set(PrivacyManager.getInstance(), false);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : shown) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private static void init(Application application) {
        KwaiSdk.init(new KwaiSdkInitConfig.Builder().setApplication(application)
                .setAppInfo(new KwaiSdkInitConfig.AppInfo("popup_app", "Popups", 0))
                .setInitListener(new KwaiSdkInitConfig.InitListener() {
                    @Override
                    public void onSuccess(String channel) {
                    }

                    @Override
                    public void onError(String msg) {
                        // An init error fails the test at once, from wherever the SDK calls
                        // onError.
                        throw new AssertionError(msg);
                    }
                }).build());
    }

    private <T extends Activity> T show(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        shown.add(controller);
        // Runs the main looper's queued work so anything the SDK posts once the activity is up
        // exists before the caller asserts.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * Counts only direct children of the content view that are FloatView instances, so a nested
     * FloatView is not counted and a duplicate shows up as 2.
     */
    private static int floatViews(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int count = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            count += content.getChildAt(i) instanceof FloatView ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aListedSplashGetsNoPopupAndTheNextActivityGetsThem() {
        Splash splash = show(Splash.class);
        // No dialog has been shown at all yet, so the latest dialog is null.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(0, floatViews(splash));

        Activity game = show(Activity.class);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(1, floatViews(game));
        // The splash still has no FloatView after the second activity gets one, so the view was
        // not added to both.
        assertEquals(0, floatViews(splash));
    }

    @Test
    public void initFromTheApplicationShowsTheFloatViewOnTheFirstActivity() {
        KwaiSdk.setPrivacyAgree();
        init(RuntimeEnvironment.getApplication());
        // Idles the main looper so any work init queued there runs before the first activity is
        // built.
        ShadowLooper.idleMainLooper();

        assertEquals(1, floatViews(show(Activity.class)));
    }
}
