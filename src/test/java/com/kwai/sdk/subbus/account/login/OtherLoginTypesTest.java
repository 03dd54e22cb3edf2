/*
 * Exercises the login paths other than the plain app login under Robolectric: the H5 web login and
 * its cancel, the phone-code request with its resend bookkeeping, live authorisation through the
 * app or the H5 page, the policy links, and swapping the main and sub login types. Each test gets
 * a fresh LoginTestSupport in setUp and closes it in tearDown. Results come back asynchronously
 * into support.loginResults or a Heard list, so tests poll them with SdkTestSupport.await. The
 * helpers mainButton, openH5Login and content find views by child position, so they depend on the
 * order of children in the login layout.
 */
package com.kwai.sdk.subbus.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.webkit.WebView;

import com.example.videoapp.VideoApp;
import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.R;
import com.kwai.sdk.activity.KwaiWebViewActivity;
import com.kwai.sdk.combus.PluginManager;
import com.kwai.sdk.combus.net.NetParamsProvider;
import com.kwai.sdk.combus.view.FrameView;
import com.kwai.sdk.combus.view.FrameViewContainer;
import com.kwai.sdk.combus.view.router.KwaiRouter;
import com.kwai.sdk.combus.web.KwaiDefaultWebView;
import com.kwai.sdk.example.DemoGameActivity;
import com.kwai.sdk.plugins.LiveService;
import com.kwai.sdk.server.AccountRoutes;
import com.kwai.sdk.subbus.account.login.oauth.PhoneCodeRequest;
import com.kwai.sdk.subbus.account.login.view.KwaiH5LoginView;
import com.kwai.sdk.subbus.account.login.view.KwaiLoginView;
import com.kwai.sdk.subbus.gamelive.IGameLive;
import com.kwai.sdk.test.Heard;
import com.kwai.sdk.test.LoginTestSupport;
import com.kwai.sdk.test.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtherLoginTypesTest {

    /**
     * Recreated for every test; gives the game activity, the server, its account routes and the
     * loginResults list that all the tests read.
     */
    private LoginTestSupport support;
    /**
     * Shared by every PhoneCodeRequest in one test, so answers pile up in call order: the refusal
     * at index 0, the successful send at index 1.
     */
    private final Heard results = new Heard();

    @Before
    public void setUp() {
        support = new LoginTestSupport();
    }

    @After
    public void tearDown() {
        // Runs after every test, even a failing one, so each LoginTestSupport is closed before the
        // next test builds its own.
        support.close();
    }

    @Test
    public void h5LoginWithTheCodeOfThePageRedirect() throws Exception {
        WebView webView = openH5Login();
        String page = shadowOf(webView).getLastLoadedUrl();
        // The loaded page must be the server's H5 login path for the demo app id; the message
        // argument prints the actual URL on failure.
        assertTrue(page, page.startsWith(support.server.url("/game/h5/login?app_id=" + DemoGameActivity.APP_ID)));
        // The player signs in on the page, which redirects with a code the server issued.
        HttpURLConnection connection = (HttpURLConnection) new URL(page + "&user=user-3").openConnection();
        // Redirects are not followed so the 302 and its Location header, which carries the code,
        // can be read here rather than the final page.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String redirect = connection.getHeaderField("Location");
        // Passing the redirect to the WebView client acts as the page navigating; true means the
        // client took the URL instead of loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));

        // The code exchange finishes off the calling thread, so poll until the listener has
        // recorded an answer.
        SdkTestSupport.await("h5 login", () -> !support.loginResults.isEmpty());
        assertEquals(List.of("success"), support.loginResults);
        // The game id must equal the one AccountRoutes derives from the app id and "user-3",
        // proving the code was exchanged for that user.
        assertEquals(AccountRoutes.gameIdOf(DemoGameActivity.APP_ID, "user-3"), KwaiSdk.getGameId());
        assertNull("the page and the login view closed", FrameViewContainer.getCurrent().getTopFrame());
    }

    @Test
    public void closingTheH5PageCancels() {
        openH5Login();
        FrameView page = FrameViewContainer.getCurrent().getTopFrame();
        // Tapping the page's own close button must report a cancel rather than leave the login
        // pending.
        page.getView().findViewById(R.id.close_btn).performClick();
        SdkTestSupport.await("cancel", () -> !support.loginResults.isEmpty());
        // A cancel yields exactly one failure code and no "success", closes every frame and leaves
        // the SDK logged out.
        assertEquals(List.of("-10004"), support.loginResults);
        assertNull(FrameViewContainer.getCurrent().getTopFrame());
        assertFalse(KwaiSdk.isLoginSuccess());
    }

    @Test
    public void phoneCodeSentOrRefusedAndTheResendRule() {
        String phone = "13800000001";
        // Clears any send time left by an earlier test, so the resend rule cannot refuse this
        // number.
        PhoneCodeRequest.clearLastSendTime(phone);
        // Baseline child count of the content root, so the loading view can be seen as one extra
        // child.
        int shown = content().getChildCount();
        new PhoneCodeRequest("12345", results).sendPhoneCode();
        SdkTestSupport.await("refusal", () -> results.size() == 1);
        // The server refused "12345" with AccountRoutes.BAD_PHONE, and a refused send records no
        // send time for it.
        assertFalse(PhoneCodeRequest.isRecentlySent("12345"));
        assertEquals("the loading view is gone", shown, content().getChildCount());

        new PhoneCodeRequest(phone, results).sendPhoneCode();
        // The loading view is added as soon as the request starts, before the server answers.
        assertEquals("loading shown", shown + 1, content().getChildCount());
        SdkTestSupport.await("code sent", () -> results.size() == 2);
        assertEquals(List.of(AccountRoutes.BAD_PHONE + " bad phone number", "sent"), results);
        // The server stored exactly one code for this phone, so a single send reached it.
        assertEquals(1, support.accounts.phoneCodes.get(phone).size());
        assertEquals(shown, content().getChildCount());
        assertTrue(PhoneCodeRequest.isRecentlySent(phone));
        // The recorded send time falls within the last 60 000 ms, which is what makes
        // isRecentlySent true.
        assertTrue(PhoneCodeRequest.getLastSendTime(phone) > System.currentTimeMillis() - 60000L);
    }

    @Test
    public void liveAuthAsksTheAppOrOpensTheLivePage() throws Exception {
        // Logged in first, because the state sent to the app must carry the game token.
        support.login("user-1");
        KwaiSdk.liveAuth();
        // The first call goes to the video app: the started intent carries the live command, the
        // live scope and a state containing the game token.
        Intent request = shadowOf(support.game).getNextStartedActivity();
        assertEquals("kwai.live", request.getStringExtra("kwai_command"));
        assertEquals("live", request.getStringExtra("kwai_request_scope"));
        assertTrue(request.getStringExtra("kwai_state").contains(KwaiSdk.getGameToken()));

        // An app that cannot authorise: the H5 page opens in live mode.
        shadowOf(support.game.getPackageManager()).clearIntentFilterForActivity(
                new ComponentName(VideoApp.PACKAGE, VideoApp.PACKAGE + ".OAuthActivity"));
        // With the app's OAuthActivity intent filter removed, the same call falls back to the H5
        // page loaded with scope=live.
        KwaiSdk.liveAuth();
        KwaiH5LoginView page = (KwaiH5LoginView) FrameViewContainer.getCurrent().getTopFrame();
        WebView webView = ((KwaiDefaultWebView) page.getView().findViewById(R.id.webview)).getWebView();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("scope=live"));
        // The chooser stays in live mode, so the redirect's code is handed to the live plugin
        // instead of logging the player in.
        assertTrue(LoginTypeChooser.isLiveLogin());
        HttpURLConnection connection = (HttpURLConnection) new URL(
                shadowOf(webView).getLastLoadedUrl() + "&user=user-1").openConnection();
        connection.setInstanceFollowRedirects(false);
        String redirect = connection.getHeaderField("Location");
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        LiveService live = (LiveService) PluginManager.getPlugin(IGameLive.class);
        // The live plugin holds exactly the code from the redirect's query string.
        assertEquals(Uri.parse(redirect).getQueryParameter("code"), live.getAuthCode());
    }

    @Test
    public void policyLinksOpenTheirPages() {
        KwaiSdk.login(support.loginResults);
        // The first child of login_area is the main view; its child 1 holds the policy links, user
        // protocol first and permission protocol second.
        ViewGroup mainView = (ViewGroup) ((ViewGroup) support.game.findViewById(R.id.login_area)).getChildAt(0);
        ViewGroup links = (ViewGroup) mainView.getChildAt(1);
        links.getChildAt(0).performClick();
        // Each link starts KwaiWebViewActivity with the matching protocol URL from
        // NetParamsProvider in "extra_url".
        Intent page = shadowOf(support.game).getNextStartedActivity();
        assertEquals(KwaiWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(NetParamsProvider.getUserProtocolUrl(), page.getStringExtra("extra_url"));
        links.getChildAt(1).performClick();
        page = shadowOf(support.game).getNextStartedActivity();
        assertEquals(NetParamsProvider.getPermissionProtocolUrl(), page.getStringExtra("extra_url"));
    }

    @Test
    public void aSubTypeBecomesTheMainTypeAndBackReturns() {
        KwaiSdk.login(support.loginResults);
        View back = support.game.findViewById(R.id.back_btn);
        // Back stays hidden while the default main type is shown.
        assertEquals(View.GONE, back.getVisibility());
        ViewGroup subTypes = support.game.findViewById(R.id.sub_login_type_area);
        // Clicking the first sub-type swaps it with the main type: the main button now shows the
        // H5 label and the sub-type button shows the app's short label.
        subTypes.getChildAt(0).performClick();
        assertEquals(support.game.getString(R.string.kwai_sdk_login_by_h5), mainButton().getText().toString());
        assertEquals(support.game.getString(R.string.kwai_sdk_login_app_short),
                ((Button) subTypes.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, back.getVisibility());

        // Back swaps them back and hides itself; the login view stays on top and no login result
        // is reported.
        back.performClick();
        assertEquals(support.game.getString(R.string.kwai_sdk_login_by_app), mainButton().getText().toString());
        assertEquals(View.GONE, back.getVisibility());
        assertTrue(FrameViewContainer.getCurrent().getTopFrame() instanceof KwaiLoginView);
        assertTrue(support.loginResults.isEmpty());
    }

    /**
     * The main login button is the first child of the first child of login_area, so this breaks if
     * the layout order changes.
     */
    private Button mainButton() {
        ViewGroup area = support.game.findViewById(R.id.login_area);
        return (Button) ((ViewGroup) area.getChildAt(0)).getChildAt(0);
    }

    /** Chooses the H5 type in the sub-type area, then taps its button. */
    private WebView openH5Login() {
        KwaiSdk.login(support.loginResults);
        ViewGroup subTypes = support.game.findViewById(R.id.sub_login_type_area);
        assertEquals(View.VISIBLE, subTypes.getVisibility());
        subTypes.getChildAt(0).performClick();
        mainButton().performClick();
        // The H5 view is on top right after the click; the cast fails if some other frame opened
        // instead.
        KwaiH5LoginView page = (KwaiH5LoginView) FrameViewContainer.getCurrent().getTopFrame();
        return ((KwaiDefaultWebView) page.getView().findViewById(R.id.webview)).getWebView();
    }

    /**
     * Root of the game's content, where overlays such as the loading view are added.
     */
    private ViewGroup content() {
        return support.game.findViewById(android.R.id.content);
    }

    @Test
    public void anH5PageWithoutUrlClosesAndItsActivityEnds() {
        // A plain Activity is the current one, and the H5 route is requested without a URL, so no
        // H5 view stays on top.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        KwaiRouter.getInstance().get("view_h5_login").request();
        assertFalse(FrameViewContainer.getCurrent().getTopFrame() instanceof KwaiH5LoginView);
        // Destroying that activity must also drop the view_h5_login path from KwaiRouter.
        activity.pause().stop().destroy();
        assertFalse(KwaiRouter.getInstance().isContainsPath("view_h5_login"));
    }
}
