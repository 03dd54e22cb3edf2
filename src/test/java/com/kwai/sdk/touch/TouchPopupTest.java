/*
 * Tests the queue of touch pop-ups opened by a kwaigame game-center URI. TouchRoutes on the server
 * holds pop-ups per app and act_id. KwaiSdk.onNewIntent fetches them and shows them one at a time
 * as frames, and closing or jumping from one shows the next. Each test registers pop-ups, sends
 * the URI, then waits with awaitTop for each frame type in turn before reading texts and clicking
 * buttons. setUp empties the frame stack and the web route's callback, so nothing from another
 * test is on top.
 */
package com.kwai.sdk.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.R;
import com.kwai.sdk.activity.KwaiWebViewActivity;
import com.kwai.sdk.combus.init.KwaiSdkInitHelper;
import com.kwai.sdk.combus.view.FrameView;
import com.kwai.sdk.combus.view.FrameViewContainer;
import com.kwai.sdk.combus.view.router.KwaiRouter;
import com.kwai.sdk.example.DemoGameActivity;
import com.kwai.sdk.operation.touch.bean.TouchPopup;
import com.kwai.sdk.server.GameServerStandIn;
import com.kwai.sdk.server.TouchRoutes;
import com.kwai.sdk.test.SdkTestSupport;
import com.kwai.sdk.touch.view.CouponTipListView;
import com.kwai.sdk.touch.view.CouponTipView;
import com.kwai.sdk.touch.view.ImageMessageTouchView;
import com.kwai.sdk.touch.view.ImageTouchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class TouchPopupTest {
    private static final String APP = DemoGameActivity.APP_ID;

    private GameServerStandIn server;
    private TouchRoutes routes;

    @Before
    public void setUp() {
        server = GameServerStandIn.start();
        routes = server.routes(TouchRoutes.class);
        KwaiRouter.getInstance().get("activity_web").removeCallBack();
        while (FrameViewContainer.getCurrent().getTopFrame() != null) {
            FrameViewContainer.getCurrent().getTopFrame().finish();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String image(int width, int height) {
        // Points at the server's image route with the given width, height and color.
        return server.url("/game/touch/image?w=" + width + "&h=" + height + "&color=ff5000");
    }

    private static Intent gameCenter(String actId) {
        // The act_id selects which registered pop-ups the SDK fetches.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("kwaigame://game/gameCenter?act_id=" + actId));
    }

    private void coupon(String actId, String title) {
        // Every coupon has the same message, "for you", so tests tell them apart by title.
        routes.addPopup(APP, actId, 1, TouchPopup.TYPE_COUPON, Map.of("title", title, "message", "for you"),
                "", "", 0);
    }

    private static <T extends FrameView> T awaitTop(Class<T> type) {
        // Waiting on the type alone means a frame of that type already on top satisfies it at
        // once.
        SdkTestSupport.await(type.getSimpleName(), () -> type.isInstance(FrameViewContainer.getCurrent().getTopFrame()));
        return type.cast(FrameViewContainer.getCurrent().getTopFrame());
    }

    private static View view(FrameView frame, int id) {
        return frame.getView().findViewById(id);
    }

    private static String text(FrameView frame, int id) {
        return ((TextView) view(frame, id)).getText().toString();
    }

    @Test
    public void gameCenterUriShowsEachPopupTypeOneAfterAnother() {
        Activity game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
        // Two coupons of the same act are shown in the order they were registered.
        coupon("spring", "Spring coupon");
        coupon("spring", "Second coupon");
        // Coupon values are in hundredths: 500 shows as ¥5 and 150 as ¥1.5. Jump type OUTSIDE
        // opens the URL with a plain view intent.
        routes.addPopup(APP, "spring", 2, TouchPopup.TYPE_COUPON_LIST, Map.of("title", "Coupons", "tip", "2 new",
                "coupons", List.of(Map.of("id", "c1", "name", "Five off", "value", 500, "desc", "over 30"),
                        Map.of("id", "c2", "name", "Half off", "value", 150, "desc", "any"))),
                "Use now", "https://shop.example/coupons", TouchPopup.JUMP_TYPE_OUTSIDE);
        // Only the portrait URL exists on the server; the landscape one points to a missing file.
        routes.addPopup(APP, "spring", 3, TouchPopup.TYPE_IMAGE, Map.of("id", 31,
                "portraitUrl", image(40, 60), "landscapeUrl", server.url("/game/touch/missing.png")), "", "", 0);
        // Jump type 1 opens the URL in KwaiWebViewActivity, passed as extra_url.
        routes.addPopup(APP, "spring", 4, TouchPopup.TYPE_IMAGE_MESSAGE, Map.of("id", 41, "title", "Event",
                "message", "Join the event", "url", image(30, 30)), "Go", "https://event.example/page", 1);

        KwaiSdk.onNewIntent(game, gameCenter("spring"));

        CouponTipView tip = awaitTop(CouponTipView.class);
        assertEquals("Spring coupon", text(tip, R.id.kwai_touch_title));
        assertEquals("for you", text(tip, R.id.kwai_touch_message));
        // Each close makes the next queued pop-up appear, which awaitTop waits for.
        view(tip, R.id.kwai_touch_close).performClick();
        // A pop-up of the same type next: its close still reaches the queue.
        CouponTipView second = awaitTop(CouponTipView.class);
        assertEquals("Second coupon", text(second, R.id.kwai_touch_title));
        view(second, R.id.kwai_touch_close).performClick();

        CouponTipListView list = awaitTop(CouponTipListView.class);
        ViewGroup rows = (ViewGroup) view(list, R.id.kwai_touch_coupons);
        assertEquals(2, rows.getChildCount());
        assertEquals("¥5", ((TextView) rows.getChildAt(0).findViewById(R.id.kwai_coupon_value)).getText().toString());
        assertEquals("¥1.5", ((TextView) rows.getChildAt(1).findViewById(R.id.kwai_coupon_value)).getText().toString());
        // Jumping from the list also ends it, so the image pop-up comes next.
        view(list, R.id.kwai_touch_jump).performClick();
        Intent outside = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://shop.example/coupons", outside.getDataString());

        ImageTouchView image = awaitTop(ImageTouchView.class);
        // A non-null drawable shows an image loaded, even though the landscape URL is missing.
        assertNotNull(((ImageView) view(image, R.id.kwai_touch_image)).getDrawable());
        view(image, R.id.kwai_touch_close).performClick();

        ImageMessageTouchView message = awaitTop(ImageMessageTouchView.class);
        assertEquals("Event", text(message, R.id.kwai_touch_title));
        assertEquals("Go", text(message, R.id.kwai_touch_jump));
        view(message, R.id.kwai_touch_jump).performClick();
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(KwaiWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://event.example/page", web.getStringExtra("extra_url"));
        // After the last pop-up's jump and an idle, the queue is empty and no frame remains.
        ShadowLooper.idleMainLooper();
        assertNull(FrameViewContainer.getCurrent().getTopFrame());
    }

    @Test
    public void gameCenterUriBeforeInitWaitsForInit() throws Exception {
        // Resets the static init flag so the SDK behaves as not yet initialized. The flag outlives
        // other tests.
        Field initialized = KwaiSdkInitHelper.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        coupon("early", "Early coupon");
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();

        // Sent to a plain activity before init, so nothing is shown yet.
        KwaiSdk.onNewIntent(launcher, gameCenter("early"));
        ShadowLooper.idleMainLooper();
        assertNull(FrameViewContainer.getCurrent().getTopFrame());

        // Creating the demo game initializes the SDK, and the held game-center request is then
        // served.
        Robolectric.buildActivity(DemoGameActivity.class).setup();
        CouponTipView tip = awaitTop(CouponTipView.class);
        assertEquals("Early coupon", text(tip, R.id.kwai_touch_title));
        // The pop-up consumes back and closes.
        assertTrue(KwaiSdk.onBackPressed());
        assertNull(FrameViewContainer.getCurrent().getTopFrame());
    }

    @Test
    public void shownImageIsBlockedAndAnImageThatFailsClosesItsEvent() {
        Activity game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
        // Both image URLs exist, so this image pop-up is shown.
        routes.addPopup(APP, "once", 5, TouchPopup.TYPE_IMAGE, Map.of("id", 77,
                "portraitUrl", image(20, 20), "landscapeUrl", image(20, 20)), "", "", 0);
        coupon("once", "After image");
        // The image-message pop-up's only URL is missing, so its image fails to load.
        routes.addPopup(APP, "broken", 6, TouchPopup.TYPE_IMAGE_MESSAGE, Map.of("id", 88, "title", "Broken",
                "url", server.url("/game/touch/missing.png")), "Go", "", 0);
        coupon("broken", "After broken");

        // The first visit shows the image and then the coupon.
        KwaiSdk.onNewIntent(game, gameCenter("once"));
        view(awaitTop(ImageTouchView.class), R.id.kwai_touch_close).performClick();
        view(awaitTop(CouponTipView.class), R.id.kwai_touch_close).performClick();

        // A second visit to the same act skips the image already shown and goes straight to the
        // coupon.
        KwaiSdk.onNewIntent(game, gameCenter("once"));
        CouponTipView next = awaitTop(CouponTipView.class);
        assertEquals("After image", text(next, R.id.kwai_touch_title));
        view(next, R.id.kwai_touch_close).performClick();

        // The broken pop-up is passed over, and the coupon after it appears.
        KwaiSdk.onNewIntent(game, gameCenter("broken"));
        CouponTipView afterBroken = awaitTop(CouponTipView.class);
        assertEquals("After broken", text(afterBroken, R.id.kwai_touch_title));
        view(afterBroken, R.id.kwai_touch_close).performClick();
        // After the coupon is closed, the broken pop-up is not left waiting on top.
        assertFalse(FrameViewContainer.getCurrent().getTopFrame() instanceof ImageMessageTouchView);
    }
}
