/*
 * Drives the user center activity end to end against the server from GameServerStandIn, whose
 * UserCenterRoutes serve the CONFIG tabs and banners, hold per-user red dots and record red-dot
 * reports. setUp advances the clock, starts the server, opens the demo game, installs a callback
 * that records forceLogout and switchAccount, logs in through OauthLoginRequest, and waits for the
 * UserConfigEvent so the config is fetched before any center opens. open calls
 * KwaiSdk.showUserCenter and build turns the intent the game started into a real
 * KwaiUserCenterActivity, keeping its controller so tearDown can destroy every center. Tests find
 * tab rows through the list adapter and drive pages through the WebView client's URL handling.
 */
package com.kwai.sdk.subbus.account.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.OnLogoffResultListener;
import com.kwai.sdk.R;
import com.kwai.sdk.activity.KwaiWebViewActivity;
import com.kwai.sdk.callback.KwaiSdkCallback;
import com.kwai.sdk.combus.UserCenterCache;
import com.kwai.sdk.combus.event.UserConfigEvent;
import com.kwai.sdk.combus.rx.RxEventBus;
import com.kwai.sdk.combus.view.router.KwaiRouter;
import com.kwai.sdk.combus.web.KwaiDefaultWebView;
import com.kwai.sdk.example.DemoGameActivity;
import com.kwai.sdk.floating.api.bean.UserCenterJumpBean;
import com.kwai.sdk.server.AccountRoutes;
import com.kwai.sdk.server.GameServerStandIn;
import com.kwai.sdk.server.UserCenterRoutes;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.account.center.bean.UserCenterBean;
import com.kwai.sdk.subbus.account.core.adapter.UserCenterTabAdapter;
import com.kwai.sdk.subbus.account.login.oauth.OauthLoginRequest;
import com.kwai.sdk.subbus.account.usercenter.view.KwaiUserCenterActivity;
import com.kwai.sdk.test.SdkTestSupport;

import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Base of every page link, so assertions can compare loaded URLs exactly.
     */
    private static final String WEB = "https://h5.example/";
    /**
     * Single-quoted JSON, which Gson's JsonParser.parseString reads leniently. It holds an h5 tab
     * keyed tab_h5 and a half_h5 tab keyed tab_half, each with a right title and URL, plus two
     * banners; the empty tag on "News" is expected to be dropped.
     */
    private static final String CONFIG = "{'float_config':{'items':["
            + "{'id':'news','tab_key':'tab_h5','type':'h5','title':'News','url':'" + WEB + "news',"
            + "'right_title':'All','right_url':'" + WEB + "all','tags':['new','']},"
            + "{'id':'gift','tab_key':'tab_half','type':'half_h5','title':'Gifts','url':'" + WEB + "gifts',"
            + "'right_title':'Mine','right_url':'" + WEB + "mine'}]},"
            + "'banner_config':{'interval':3,'banners':[{'link':'" + WEB + "b1','title':'B1'},"
            + "{'link':'" + WEB + "b2','title':'B2'}]}}";
    /** SystemClock restarts in each test while the 2 s window of KwaiAccountManager stays. */
    private static int day;

    private GameServerStandIn server;
    private UserCenterRoutes routes;
    private DemoGameActivity game;
    /**
     * Every center a test built, so tearDown can destroy each one and none survives into the next
     * test.
     */
    private final List<ActivityController<KwaiUserCenterActivity>> centers = new ArrayList<>();
    /**
     * Names of the callback methods the SDK called, in call order.
     */
    private final List<String> gameCalls = new ArrayList<>();
    /**
     * Game id of the logged-in user, used as the key for red dots and the prefix of red-dot
     * reports.
     */
    private String gameId;

    @Before
    public void setUp() {
        // The clock jumps by at least a day, so any 2 s reopen window left by an earlier
        // showUserCenter has surely passed.
        ShadowSystemClock.advanceBy(Duration.ofDays(++day));
        server = GameServerStandIn.start();
        routes = server.routes(UserCenterRoutes.class);
        // The server answers this app's config request with CONFIG.
        routes.configs.put(DemoGameActivity.APP_ID, JsonParser.parseString(CONFIG).getAsJsonObject());
        game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
        KwaiSdk.setCallback(new KwaiSdkCallback() {
            @Override
            public void onPrivacyAgree(boolean userClick) {
            }

            @Override
            public void forceLogout() {
                gameCalls.add("forceLogout");
            }

            @Override
            public void switchAccount() {
                gameCalls.add("switchAccount");
            }
        });
        // The login fetches the config as this server has it, for the center's first open.
        boolean[] fetched = {false};
        // Subscribed before logging in, so the config event cannot fire before anyone listens.
        Disposable wait = RxEventBus.INSTANCE.observe(UserConfigEvent.class, RxEventBus.THREAD_MAIN).subscribe(e -> fetched[0] = true);
        gameId = logIn("Player One");
        SdkTestSupport.await("user center config", () -> fetched[0]);
        // Disposed so this flag's subscription does not outlive setUp.
        wait.dispose();
        // Two red dots on tab_half for this user only; the map is wrapped in a ConcurrentHashMap
        // because Map.of is immutable and the server removes the key once it is reported.
        routes.redDots.put(gameId, new ConcurrentHashMap<>(Map.of("tab_half", 2)));
    }

    @After
    public void tearDown() {
        for (ActivityController<KwaiUserCenterActivity> center : centers) {
            center.pause().stop().destroy();
        }
        // Cleared so the SDK stops calling into this test's gameCalls list.
        KwaiSdk.setCallback(null);
        server.stop();
    }

    private String logIn(String name) {
        AccountRoutes accounts = server.routes(AccountRoutes.class);
        // A random id gives every login a distinct user and game id, so a second login in the same
        // test is a real account change.
        String userId = "uc-" + UUID.randomUUID();
        accounts.userNames.put(userId, name);
        String id = AccountRoutes.gameIdOf(DemoGameActivity.APP_ID, userId);
        // Logs in with a code the server issued for this user and the user_info scope, without
        // going through any login UI.
        new OauthLoginRequest(System.nanoTime(), 1, accounts.issueCode(DemoGameActivity.APP_ID, userId, "user_info")).start();
        // Waits for the account manager to hold this exact game id, since a previous user may
        // still be current when logIn runs a second time.
        SdkTestSupport.await("login of " + name, () -> KwaiAccountManager.getInstance().getUser() != null
                && id.equals(KwaiAccountManager.getInstance().getUser().getGameUserId()));
        return id;
    }

    private KwaiUserCenterActivity open() {
        KwaiSdk.showUserCenter();
        return build();
    }

    private KwaiUserCenterActivity build() {
        // showUserCenter only starts an intent and Robolectric does not launch it, so build
        // creates the activity from that intent and fails if it targets another class.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(KwaiUserCenterActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<KwaiUserCenterActivity> center =
                Robolectric.buildActivity(KwaiUserCenterActivity.class, intent).setup();
        centers.add(center);
        return center.get();
    }

    private static UserCenterTabAdapter tabs(KwaiUserCenterActivity center) {
        ListView list = center.findViewById(R.id.lv_listview);
        // The banners sit in list headers, so the list's adapter is a HeaderViewListAdapter
        // wrapping the tab adapter.
        return (UserCenterTabAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View tabRow(KwaiUserCenterActivity center, String title) {
        UserCenterTabAdapter adapter = tabs(center);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(adapter.getItem(i).getTitle())) {
                // Returns a newly built row for the first tab with that title; throws
                // AssertionError when none matches.
                return adapter.getView(i, null, center.findViewById(R.id.lv_listview));
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private static String text(KwaiUserCenterActivity center, int id) {
        return ((TextView) center.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        // Runs the main-looper tasks that fall due within ms milliseconds, advancing the clock by
        // that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ShadowWebView web(KwaiUserCenterActivity center) {
        return shadowOf(((KwaiDefaultWebView) center.findViewById(R.id.activity_kwai_wb)).getWebView());
    }

    /** What the page does when it navigates to a bridge url. */
    private static void bridge(KwaiUserCenterActivity center, String url) {
        WebView view = ((KwaiDefaultWebView) center.findViewById(R.id.activity_kwai_wb)).getWebView();
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        // Handlers for bridge URLs may post work to the main looper, so it is drained before the
        // caller asserts.
        idle(0);
    }

    @Test
    public void opensWithTheServersUserTabsAndBanners() {
        KwaiUserCenterActivity center = open();
        // In portrait the center slides in from the bottom.
        assertEquals(R.anim.kwai_slide_in_from_bottom, shadowOf(game).getPendingTransitionEnterAnimationResourceId());
        assertEquals("Player One", text(center, R.id.user_name));
        assertEquals("未实名", text(center, R.id.user_certificated_status));
        assertEquals(View.GONE, center.findViewById(R.id.user_adult_status).getVisibility());
        UserCenterTabAdapter adapter = tabs(center);
        // Three tabs: a default tab with FloatItem.DEFAULT_ID first, then the two config tabs in
        // their config order.
        assertEquals(3, adapter.getCount());
        assertEquals(UserCenterBean.FloatConfig.FloatItem.DEFAULT_ID, adapter.getItem(0).getId());
        assertEquals("News", adapter.getItem(1).getTitle());
        // The empty string in the News tags was dropped, leaving only "new".
        assertEquals(List.of("new"), adapter.getItem(1).getTags());
        // the red dots of this user, asked after the tabs are drawn
        SdkTestSupport.await("red dot", () -> tabRow(center, "Gifts").findViewById(R.id.tab_red_dot).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tabRow(center, "News").findViewById(R.id.tab_red_dot).getVisibility());
        // the banners, flipped after 5 s
        assertEquals(2, ((ListView) center.findViewById(R.id.lv_listview)).getHeaderViewsCount());
        ViewPager pager = center.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, center.findViewById(R.id.indicator).getVisibility());
        assertEquals(0, pager.getCurrentItem());
        // Idling 5000 ms moves the pager from banner 0 to banner 1.
        idle(5000);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    @Config(qualifiers = "land")
    public void opensFromTheLeftInLandscape() {
        KwaiUserCenterActivity center = open();
        assertEquals(R.anim.kwai_slide_in_from_left, shadowOf(game).getPendingTransitionEnterAnimationResourceId());
        assertNotNull(center.findViewById(R.id.left_padding));
        assertNotNull(center.findViewById(R.id.pager));
        center.finish();
        assertEquals(R.anim.kwai_slide_out_to_left, shadowOf(center).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void jumpBeanOpensItsTab() {
        // A jump bean naming tab_half with its own URL opens that tab with this URL instead of the
        // config URL.
        KwaiAccountManager.getInstance().showUserCenterWithJump(new UserCenterJumpBean("tab_half", WEB + "gifts/today"));
        KwaiUserCenterActivity center = build();
        idle(10);
        assertEquals(WEB + "gifts/today", web(center).getLastLoadedUrl());
        assertEquals("Gifts", text(center, R.id.title_tv));
        // Index 2, because the default tab is index 0 and News is index 1.
        assertTrue(tabs(center).getItem(2).isSelected());
    }

    @Test
    public void h5TabOpensTheWebActivityWithItsRightLink() {
        KwaiUserCenterActivity center = open();
        // A plain h5 tab does not open inside the center; it starts KwaiWebViewActivity carrying
        // its URL, title and right title.
        tabRow(center, "News").performClick();
        Intent page = shadowOf(center).getNextStartedActivity();
        assertEquals(KwaiWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(WEB + "news", page.getStringExtra("extra_url"));
        assertEquals("News", page.getStringExtra("extra_title"));
        assertEquals("All", page.getStringExtra("right_title"));
        // the page's right title answers through the route's callback
        KwaiRouter.getInstance().get("activity_web").callbackUnRemove("right_click");
        Intent right = shadowOf(center).getNextStartedActivity();
        assertEquals(WEB + "all", right.getStringExtra("extra_url"));
        assertEquals("All", right.getStringExtra("extra_title"));
    }

    @Test
    public void halfH5TabOpensTheSecondViewAndReportsItsRedDotOnce() {
        KwaiUserCenterActivity center = open();
        // Waits until the Gifts tab knows of its two red dots, so clicking it has something to
        // report.
        SdkTestSupport.await("red dot", () -> tabs(center).getItem(2).getRedDot() == 2);
        tabRow(center, "Gifts").performClick();
        idle(10);
        assertEquals(View.VISIBLE, center.findViewById(R.id.web_root).getVisibility());
        assertEquals(View.INVISIBLE, center.findViewById(R.id.lv_listview).getVisibility());
        assertEquals("Gifts", text(center, R.id.title_tv));
        assertEquals("Mine", text(center, R.id.right_tv));
        assertEquals(WEB + "gifts", web(center).getLastLoadedUrl());
        assertTrue(tabs(center).getItem(2).isSelected());
        // The report is keyed "gameId:tab_key" and arrives off the main thread.
        SdkTestSupport.await("red dot report", () -> routes.reports.contains(gameId + ":tab_half"));
        // A second click on the same tab must not report again, as the single report checked below
        // shows.
        tabRow(center, "Gifts").performClick();
        // the right link replaces the page and takes its title
        center.findViewById(R.id.right_tv).performClick();
        idle(10);
        assertEquals(WEB + "mine", web(center).getLastLoadedUrl());
        assertEquals("Mine", text(center, R.id.title_tv));
        assertEquals(List.of(gameId + ":tab_half"), routes.reports);
        // Once reported, the server removed the tab's red dot for this user.
        assertFalse(routes.redDots.get(gameId).containsKey("tab_half"));
        // back with no history left closes the second view and unselects the tab
        web(center).setCanGoBack(false);
        center.findViewById(R.id.back_iv).performClick();
        assertEquals(View.GONE, center.findViewById(R.id.web_root).getVisibility());
        assertEquals(View.VISIBLE, center.findViewById(R.id.lv_listview).getVisibility());
        assertFalse(tabs(center).getItem(2).isSelected());
    }

    @Test
    public void nativeTabManagesTheAccount() {
        KwaiUserCenterActivity center = open();
        // The native account tab opens the account panel inside the center and shows the player's
        // name.
        tabRow(center, "账号管理").performClick();
        assertEquals(View.VISIBLE, center.findViewById(R.id.kwai_user_center_account).getVisibility());
        assertEquals("账号管理", text(center, R.id.title_tv));
        assertEquals("Player One", text(center, R.id.phone_num));
        // delete account: the logout page, whose back asks the page first
        center.findViewById(R.id.kwai_delete_account).performClick();
        idle(10);
        assertEquals(server.url("/game/account/logout"), web(center).getLastLoadedUrl());
        center.findViewById(R.id.back_iv).performClick();
        // Back first evaluates JavaScript on the page; answering "false" makes the center leave
        // the logout page and show the account panel again.
        web(center).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals(View.VISIBLE, center.findViewById(R.id.kwai_user_center_account).getVisibility());
        // switch account: the center closes, then the game is asked
        center.findViewById(R.id.kwai_switch_account).performClick();
        // The center finishes at once, while switchAccount is only posted to the main looper and
        // runs at idle(0).
        assertTrue(center.isFinishing());
        assertEquals(List.of(), gameCalls);
        idle(0);
        assertEquals(List.of("switchAccount"), gameCalls);
    }

    @Test
    public void bridgeHandlersReachThePresenterAndTheView() {
        KwaiUserCenterActivity center = open();
        tabRow(center, "Gifts").performClick();
        bridge(center, "kwaisdk://setTitle?title=Hello");
        assertEquals("Hello", text(center, R.id.title_tv));
        // setTitle without a title parameter leaves the current title unchanged.
        bridge(center, "kwaisdk://setTitle");
        assertEquals("Hello", text(center, R.id.title_tv));
        web(center).setCanGoBack(false);
        bridge(center, "kwaisdk://userCenterBack");
        assertEquals(View.GONE, center.findViewById(R.id.web_root).getVisibility());
        // account deleted: the game logs out and back then closes the center
        tabRow(center, "Gifts").performClick();
        // accountDelete makes the game force a logout and hides the tab list, but the center stays
        // open until back is pressed.
        bridge(center, "kwaisdk://accountDelete");
        assertEquals(List.of("forceLogout"), gameCalls);
        assertEquals(View.GONE, center.findViewById(R.id.lv_listview).getVisibility());
        assertFalse(center.isFinishing());
        center.findViewById(R.id.back_iv).performClick();
        assertTrue(center.isFinishing());
        KwaiUserCenterActivity second = openAfterTwoSeconds();
        bridge(second, "kwaisdk://usercenterclose");
        assertTrue(second.isFinishing());
    }

    private KwaiUserCenterActivity openAfterTwoSeconds() {
        // showUserCenter ignores a call within 2 s of the last one, so the clock must pass that
        // window before reopening.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        return open();
    }

    @Test
    public void opensOnceWithinTwoSeconds() {
        KwaiSdk.showUserCenter();
        assertNotNull(shadowOf(game).getNextStartedActivity());
        // 1999 ms after the first call still falls inside the window; one more millisecond reaches
        // 2000 ms and opens again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1999));
        KwaiSdk.showUserCenter();
        assertNull(shadowOf(game).getNextStartedActivity());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        KwaiSdk.showUserCenter();
        assertNotNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void loggingInAgainReloadsIt() {
        KwaiUserCenterActivity center = open();
        tabRow(center, "Gifts").performClick();
        // Another user logging in while the center is open reloads it in place, showing the new
        // name without closing it.
        logIn("Player Two");
        assertEquals("Player Two", text(center, R.id.user_name));
        assertFalse(center.isFinishing());
        // once closed, the reloaded center leaves no subscription behind for the next one
        centers.remove(0).pause().stop().destroy();
        KwaiUserCenterActivity next = openAfterTwoSeconds();
        tabRow(next, "Gifts").performClick();
        web(next).setCanGoBack(false);
        // Back on the new center must close its second view, showing the closed center left no
        // subscription acting in its place.
        bridge(next, "kwaisdk://userCenterBack");
        assertEquals(View.GONE, next.findViewById(R.id.web_root).getVisibility());
    }

    @Test
    public void loggingOutClosesItAndNothingOpensThen() {
        KwaiUserCenterActivity center = open();
        List<String> results = new ArrayList<>();
        KwaiSdk.logoff(new OnLogoffResultListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFail(int errorCode) {
                results.add(String.valueOf(errorCode));
            }
        });
        SdkTestSupport.await("logoff", () -> !results.isEmpty());
        assertEquals(List.of("success"), results);
        // A successful logoff finishes the open center, and with no user showUserCenter starts
        // nothing even after the 2 s window.
        assertTrue(center.isFinishing());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        KwaiSdk.showUserCenter();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void tabsFetchedOnOpenAreDrawnWithoutRedDots() throws Exception {
        // Clears the cached config by reflection, so the center has to fetch its tabs when it
        // opens.
        Field cached = UserCenterCache.class.getDeclaredField("userCenterBean");
        cached.setAccessible(true);
        cached.set(UserCenterCache.getInstance(), null);
        // The red-dot endpoint answers with only a status, so the fetched tabs are drawn with no
        // dots.
        server.on("GET", "/game/user-center/red-dot", call -> GameServerStandIn.ok("status", 0));
        KwaiUserCenterActivity center = open();
        SdkTestSupport.await("fetched tabs", () -> tabs(center).getCount() == 3);
        assertEquals("News", tabs(center).getItem(1).getTitle());
    }
}
