/*
 * Robolectric tests that drive the SDK's web page activity, its URL bridge, the overlay frame
 * stack and the exit dialog, with DemoGameActivity as the host and pages loaded from a local
 * server. setUp resets state that outlives a single test: it clears the router callback for
 * "activity_web" and pops every frame from the current FrameViewContainer. Each test then opens
 * pages either through KwaiRouter, which only records the start intent, or by building
 * KwaiWebViewActivity from an intent directly. Checks are made through Robolectric shadows: the
 * last loaded URL and headers, the WebView history, the started intents and the latest
 * AlertDialog.
 */
package com.kwai.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.OnExitListener;
import com.kwai.sdk.R;
import com.kwai.sdk.activity.KwaiWebViewActivity;
import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.view.FrameView;
import com.kwai.sdk.combus.view.FrameViewContainer;
import com.kwai.sdk.combus.view.router.KwaiRouter;
import com.kwai.sdk.combus.web.BaseWebView;
import com.kwai.sdk.combus.web.KwaiDefaultWebView;
import com.kwai.sdk.combus.web.WebViewHelper;
import com.kwai.sdk.combus.web.bridge.JsBridgeHandler;
import com.kwai.sdk.example.DemoGameActivity;
import com.kwai.sdk.server.GameServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPageAndFrameTest {
    private GameServerStandIn server;
    private DemoGameActivity game;

    @Before
    public void setUp() {
        server = GameServerStandIn.start();
        // The router and frame container are singletons, so a callback or frame left by an earlier
        // test would otherwise answer or take back presses in this one.
        KwaiRouter.getInstance().get("activity_web").removeCallBack();
        // This loop ends only because finish() takes the top frame out of the container; if it did
        // not, the same frame would come back each time.
        while (FrameViewContainer.getCurrent().getTopFrame() != null) {
            FrameViewContainer.getCurrent().getTopFrame().finish();
        }
        // setup() runs the full create, start and resume sequence, so the game is the live
        // activity that routes and exitApp see.
        game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the page through its whole lifecycle with the given intent, so onCreate reads the
     * extras as a real launch would.
     */
    private KwaiWebViewActivity openPage(Intent intent) {
        return Robolectric.buildActivity(KwaiWebViewActivity.class, intent).setup().get();
    }

    private static WebView webViewOf(Activity page) {
        // The raw WebView sits inside the KwaiDefaultWebView that has id activity_kwai_wb; the
        // cast fails if the layout puts another view type there.
        return ((KwaiDefaultWebView) page.findViewById(R.id.activity_kwai_wb)).getWebView();
    }

    @Test
    public void routedPageShowsTitleAndRightButtonAndReportsRightClick() {
        List<String> answers = new ArrayList<>();
        // The test expects kwai_orientation=0 to map to SCREEN_ORIENTATION_LANDSCAPE, as the
        // assertion further down shows.
        String url = server.url("/help?kwai_orientation=0");
        KwaiRouter.getInstance().get("activity_web").with("extra_url", url).with("extra_title", "Help")
                .with("right_title", "More").request(answers::add);
        // Robolectric does not launch the routed activity; it only records the intent, so the page
        // is built from that intent next.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(KwaiWebViewActivity.class.getName(), started.getComponent().getClassName());

        KwaiWebViewActivity page = openPage(started);
        assertEquals("Help", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(url, shadowOf(webViewOf(page)).getLastLoadedUrl());
        TextView right = page.findViewById(R.id.right_tv);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("More", right.getText().toString());
        // Two clicks give two answers, which shows the route callback stays registered after its
        // first answer.
        right.performClick();
        right.performClick();
        assertEquals(List.of("right_click", "right_click"), answers);

        page.finish();
        // Finishing the page removes the "activity_web" route, so a later request starts clean.
        assertFalse(KwaiRouter.getInstance().isContainsPath("activity_web"));
    }

    @Test
    public void backStepsThroughHistoryThenFinishesAndAnEmptyUrlFinishesCanceled() {
        KwaiWebViewActivity page = openPage(new Intent(game, KwaiWebViewActivity.class)
                .putExtra("extra_url", server.url("/first")));
        WebView webView = webViewOf(page);
        // The page followed a link: two entries in its history.
        shadowOf(webView).pushEntryToHistory(server.url("/first"));
        shadowOf(webView).pushEntryToHistory(server.url("/second"));
        // With two history entries the WebView can go back, so back calls goBack once and the page
        // stays open; after that there is nothing left to go back to, and the second press
        // finishes the page.
        page.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // An intent with no extra_url makes the page finish itself during setup and set
        // RESULT_CANCELED.
        KwaiWebViewActivity empty = openPage(new Intent(game, KwaiWebViewActivity.class));
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
    }

    @Test
    public void payPageSendsItsRefererAndANewIntentWithABadOrientationStillLoads() {
        Intent pay = new Intent(game, KwaiWebViewActivity.class).putExtra("extra_url", server.url("/pay"))
                .putExtra("extra_request_code", 1001);
        // The controller is kept so that newIntent can be sent to this same instance later.
        ActivityController<KwaiWebViewActivity> page = Robolectric.buildActivity(KwaiWebViewActivity.class, pay).setup();
        WebView webView = webViewOf(page.get());
        assertEquals(server.url("/pay"), shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://pay.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));

        String next = server.url("/pay?kwai_orientation=abc");
        // The WebView taken before newIntent is still the one that loads the new URL. The
        // non-numeric orientation "abc" neither stops the load nor finishes the page.
        page.newIntent(new Intent(pay).putExtra("extra_url", next));
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());
        assertFalse(page.get().isFinishing());
    }

    @Test
    public void bridgeUrlReachesTheHandlerOfItsNameUntilUnregistered() {
        KwaiWebViewActivity page = openPage(new Intent(game, KwaiWebViewActivity.class)
                .putExtra("extra_url", server.url("/bridge")));
        WebView webView = webViewOf(page);
        List<String> got = new ArrayList<>();
        JsBridgeHandler echo = new JsBridgeHandler() {
            @Override
            public String getName() {
                return "echo";
            }

            @Override
            public void handle(BaseWebView view, String url) {
                // Handlers get the wrapping BaseWebView, the KwaiDefaultWebView with id
                // activity_kwai_wb, not the raw WebView.
                assertSame(page.findViewById(R.id.activity_kwai_wb), view);
                got.add(url);
            }
        };
        List<JsBridgeHandler> handlers = Collections.singletonList(echo);
        // register and unregister are static, so the finally block removes the handler even when
        // an assertion fails; otherwise it would stay registered for later tests.
        WebViewHelper.register(handlers);
        try {
            // A kwaisdk URL is consumed even if no handler has its host name ("other"); only the
            // echo handler records anything, and the server URL returns false so the WebView loads
            // it itself.
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "kwaisdk://echo?x=1"));
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "kwaisdk://other?x=2"));
            assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.url("/next")));
        } finally {
            WebViewHelper.unregister(handlers);
        }
        // After unregister this call reaches no handler, so got still holds only x=1.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "kwaisdk://echo?x=3");
        assertEquals(List.of("kwaisdk://echo?x=1"), got);
    }

    @Test
    public void backPressGoesToTheTopFrameWhichDecidesWhetherItFinishes() {
        // With no frames open, back is not consumed and stays with the game.
        assertFalse(KwaiSdk.onBackPressed());

        List<String> answers = new ArrayList<>();
        KwaiRouter.getInstance().get("view_coupon_tip").with("key_title", "Coupon").request(answers::add);
        FrameView tip = FrameViewContainer.getCurrent().getTopFrame();
        assertTrue(tip.getView().isAttachedToWindow());
        // A one-element array lets the anonymous frame read a flag that the test changes later,
        // since captured locals must be effectively final.
        boolean[] declineBack = {true};
        FrameView stubborn = new FrameView(game, null) {
            private final View view = new View(game);

            @Override
            public View getView() {
                return view;
            }

            @Override
            public boolean onBackPressed() {
                // While declineBack is true this returns false and the frame stays on top, yet
                // KwaiSdk.onBackPressed still reports the press as consumed.
                return !declineBack[0];
            }
        };
        FrameViewContainer.getCurrent().addFrame(game, stubborn);

        assertTrue(KwaiSdk.onBackPressed());
        assertSame(stubborn, FrameViewContainer.getCurrent().getTopFrame());
        declineBack[0] = false;
        // Now the frame returns true, so it is removed and the coupon tip becomes the top frame
        // again.
        assertTrue(KwaiSdk.onBackPressed());
        assertFalse(stubborn.getView().isAttachedToWindow());
        assertSame(tip, FrameViewContainer.getCurrent().getTopFrame());
        // Closing the tip answers its route exactly once, with a JSON body containing "code":0.
        assertTrue(KwaiSdk.onBackPressed());
        assertNull(FrameViewContainer.getCurrent().getTopFrame());
        assertFalse(tip.getView().isAttachedToWindow());
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).contains("\"code\":0"));
    }

    @Test
    public void exitAppAsksOnALiveActivityElseExitsAtOnce() {
        List<String> outcomes = new ArrayList<>();
        OnExitListener listener = new OnExitListener() {
            @Override
            public void onExit() {
                outcomes.add("exit");
            }

            @Override
            public void onCancel() {
                outcomes.add("cancel");
            }
        };
        KwaiSdk.exitApp(listener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(outcomes.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the dialog buttons posted, so the listener outcome
        // is in place before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("exit"), outcomes);

        KwaiSdk.exitApp(listener);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("exit", "cancel"), outcomes);

        Activity live;
        // The loop ends only when the tracker stops reporting an activity once it is finishing.
        while ((live = ActivityTracker.getInstance().getCurrentActivity()) != null) {
            live.finish();
        }
        // With no live activity, exitApp calls onExit at once and shows no dialog.
        KwaiSdk.exitApp(listener);
        assertEquals(List.of("exit", "cancel", "exit"), outcomes);
    }
}
