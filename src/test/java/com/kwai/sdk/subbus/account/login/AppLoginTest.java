/*
 * Tests login through the video app and the session it leaves behind: success, cancel, missing
 * app, wrong sender, refused code, unreachable server, logoff, switching users and restoring on a
 * new start. LoginTestSupport provides the game, GameServerStandIn, the accounts, loginResults and
 * helpers that tap the app-login option, deliver the app's reply and close views. A status
 * listener added in setUp and removed in tearDown records "login" and "logout". fresh() builds
 * separate instances through private constructors to check what saved state a new start would see.
 */
package com.kwai.sdk.subbus.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.videoapp.VideoApp;
import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.R;
import com.kwai.sdk.combus.view.FrameViewContainer;
import com.kwai.sdk.example.DemoGameActivity;
import com.kwai.sdk.server.AccountRoutes;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.account.login.listeners.ILoginStatusChangeListener;
import com.kwai.sdk.test.Heard;
import com.kwai.sdk.test.LoginTestSupport;
import com.kwai.sdk.test.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppLoginTest {

    private LoginTestSupport support;
    /**
     * A CopyOnWriteArrayList lets the listener add entries and the test read them from different
     * threads without extra locking.
     */
    private final List<String> statuses = new CopyOnWriteArrayList<>();
    private final ILoginStatusChangeListener statusListener = new ILoginStatusChangeListener.LoginStatusChangeListenerImpl() {
        @Override
        public void onLoginSucceed() {
            statuses.add("login");
        }

        @Override
        public void onLogout() {
            statuses.add("logout");
        }
    };

    @Before
    public void setUp() {
        support = new LoginTestSupport();
        KwaiSdk.addLoginStatusListener(statusListener);
    }

    @After
    public void tearDown() {
        KwaiSdk.removeLoginStatusListener(statusListener);
        support.close();
    }

    @Test
    public void loginThroughTheVideoAppSavesTheSession() {
        // The second login, made while the first login view is open, is answered with -10000 at
        // once and is the only answer so far.
        VideoApp.install(game(), VideoApp.PACKAGE, VideoApp.SCHEME);
        KwaiSdk.login(support.loginResults);
        KwaiSdk.login(support.loginResults);
        assertEquals(List.of("-10000"), support.loginResults);

        // The returned intent is what the SDK sent: it must target the video app's package and
        // scheme, with the login command and the game's app id as extras.
        Intent request = support.tapAppLogin();
        assertEquals(VideoApp.PACKAGE, request.getPackage());
        assertEquals(VideoApp.SCHEME, request.getData().getScheme());
        assertEquals("kwai.login", request.getStringExtra("kwai_command"));
        assertEquals(DemoGameActivity.APP_ID, request.getStringExtra("kwai_request_app_id"));

        // VideoApp builds a signed-in reply for user-1, and answer delivers it as coming from
        // VideoApp.PACKAGE. The game id then equals gameIdOf for that user, the listener has fired
        // once and the login view has closed.
        LoginTestSupport.answer(new VideoApp(support.accounts, "user-1").authorize(request), VideoApp.PACKAGE);
        SdkTestSupport.await("login", () -> support.loginResults.size() == 2);
        assertEquals("success", support.loginResults.get(1));
        assertTrue(KwaiSdk.isLoginSuccess());
        assertEquals(AccountRoutes.gameIdOf(DemoGameActivity.APP_ID, "user-1"), KwaiSdk.getGameId());
        assertFalse(KwaiSdk.getGameToken().isEmpty());
        assertEquals(List.of("login"), statuses);
        assertNull("the login view closed", FrameViewContainer.getCurrent().getTopFrame());

        // A login made while already logged in is answered with -10008 without showing a view.
        KwaiSdk.login(support.loginResults);
        assertEquals("-10008", support.loginResults.get(2));
    }

    @Test
    public void closeAndBackCancel() {
        KwaiSdk.login(support.loginResults);
        // The close button and back press both cancel with -10004; onBackPressed returns true
        // because the login view consumed it.
        game().findViewById(R.id.close_btn).performClick();
        assertNull(FrameViewContainer.getCurrent().getTopFrame());

        KwaiSdk.login(support.loginResults);
        assertTrue(KwaiSdk.onBackPressed());
        assertNull(FrameViewContainer.getCurrent().getTopFrame());
        assertEquals(List.of("-10004", "-10004"), support.loginResults);
        assertFalse(KwaiSdk.isLoginSuccess());
    }

    @Test
    public void missingAppAndUntrustedCallerFail() {
        KwaiSdk.login(support.loginResults);
        // With no app installed, tapping the app option starts nothing and records -10002.
        // closeViews then removes the view before the next attempt.
        assertNull("nothing started", support.tapAppLogin());
        LoginTestSupport.closeViews();

        VideoApp.install(game(), VideoApp.PACKAGE, VideoApp.SCHEME);
        KwaiSdk.login(support.loginResults);
        Intent answer = new VideoApp(support.accounts, "user-1").authorize(support.tapAppLogin());
        // The reply itself is valid, but it arrives from a different package, so it is rejected
        // with -1 and no login happens.
        LoginTestSupport.answer(answer, "com.example.other");
        assertEquals(List.of("-10002", "-1"), support.loginResults);
        assertFalse(KwaiSdk.isLoginSuccess());
    }

    @Test
    public void serverRefusesAWrongCodeAndUnreachableServerFails() {
        VideoApp.install(game(), VideoApp.PACKAGE, VideoApp.SCHEME);
        KwaiSdk.login(support.loginResults);
        Intent answer = new VideoApp(support.accounts, "user-1").authorize(support.tapAppLogin());
        // The code is replaced with one issued for "another_app", so the server refuses it with
        // INVALID_CODE.
        answer.putExtra("kwai_response_code", support.accounts.issueCode("another_app", "user-1", "user_info"));
        LoginTestSupport.answer(answer, VideoApp.PACKAGE);
        SdkTestSupport.await("refusal", () -> support.loginResults.size() == 1);
        LoginTestSupport.closeViews();

        KwaiSdk.login(support.loginResults);
        answer = new VideoApp(support.accounts, "user-1").authorize(support.tapAppLogin());
        // The server is stopped after the reply is built but before it is delivered, so the code
        // exchange fails with -1000.
        support.server.stop();
        LoginTestSupport.answer(answer, VideoApp.PACKAGE);
        SdkTestSupport.await("network failure", () -> support.loginResults.size() == 2);
        assertEquals(List.of(String.valueOf(AccountRoutes.INVALID_CODE), "-1000"), support.loginResults);
        assertFalse(KwaiSdk.isLoginSuccess());
    }

    @Test
    public void logoffEndsTheSessionAtTheServerAndHere() throws Exception {
        support.login("user-1");
        Heard logoff = new Heard();
        // The first logoff succeeds at the server. The second is answered with -10009 because no
        // session is left, and the token and game id become empty strings.
        KwaiSdk.logoff(logoff);
        SdkTestSupport.await("logoff", () -> !logoff.isEmpty());
        KwaiSdk.logoff(logoff);
        assertEquals(List.of("success", "-10009"), logoff);
        assertFalse(KwaiSdk.isLoginSuccess());
        assertEquals("", KwaiSdk.getGameToken());
        assertEquals("", KwaiSdk.getGameId());
        assertEquals(List.of("login", "logout"), statuses);
        // A fresh LoginManager reads no login, so logoff also cleared the saved session.
        assertFalse("nothing restored on the next start", fresh(LoginManager.class).isLoginSuccess());
    }

    @Test
    public void switchLoginLogsOutAndLogsInAnotherUser() {
        support.login("user-1");
        // switchLogin logs out and shows the login view again; the await waits for that view
        // before tapping it for user-2.
        KwaiSdk.switchLogin(support.loginResults);
        SdkTestSupport.await("login view again", () -> FrameViewContainer.getCurrent().getTopFrame() != null);
        assertFalse(KwaiSdk.isLoginSuccess());
        LoginTestSupport.answer(new VideoApp(support.accounts, "user-2").authorize(support.tapAppLogin()), VideoApp.PACKAGE);
        SdkTestSupport.await("second login", () -> support.loginResults.size() == 2);
        assertEquals("success", support.loginResults.get(1));
        assertEquals(AccountRoutes.gameIdOf(DemoGameActivity.APP_ID, "user-2"), KwaiSdk.getGameId());
        assertEquals(List.of("login", "logout", "login"), statuses);
    }

    @Test
    public void theSessionIsRestoredOnTheNextStart() throws Exception {
        support.login("user-1");
        // A new start builds the singletons again from the saved preferences.
        KwaiAccountManager account = fresh(KwaiAccountManager.class);
        assertEquals(KwaiSdk.getGameToken(), account.getAccessToken());
        assertEquals(KwaiSdk.getGameId(), account.getGameId());
        assertTrue(fresh(LoginManager.class).isLoginSuccess());
    }

    private DemoGameActivity game() {
        return support.game;
    }

    /**
     * The private no-argument constructor is opened by reflection to make a separate instance,
     * leaving the shared one in place.
     */
    private static <T> T fresh(Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
