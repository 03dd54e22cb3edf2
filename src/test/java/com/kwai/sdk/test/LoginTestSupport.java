/*
 * Sets up a logged-out session with the demo game and GameServerStandIn, and performs a full login
 * through the login view and VideoApp. Field initializers run before the constructor body, so the
 * server is started before the game activity is built. The constructor resets LoginManager and
 * KwaiAccountManager state left by earlier tests. login installs the app, taps the login button,
 * lets VideoApp authorize the started intent and delivers its answer to
 * HandleOAuthCallbackActivity. close must be called at the end to remove frames and stop the
 * server.
 */
package com.kwai.sdk.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.example.videoapp.VideoApp;
import com.kwai.component.activity.HandleOAuthCallbackActivity;
import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.R;
import com.kwai.sdk.combus.view.FrameViewContainer;
import com.kwai.sdk.example.DemoGameActivity;
import com.kwai.sdk.server.AccountRoutes;
import com.kwai.sdk.server.GameServerStandIn;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.account.login.LoginManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The demo game against the game-server stand-in, logged out at the start, and a login through
 * the video-app stand-in as the player does it.
 */
public class LoginTestSupport {

    public final GameServerStandIn server = GameServerStandIn.start();
    public final AccountRoutes accounts = server.routes(AccountRoutes.class);
    public final DemoGameActivity game;
    /** What the login listeners heard. */
    public final Heard loginResults = new Heard();

    public LoginTestSupport() {
        game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
        try {
            // The session singletons outlive a test: start logged out, with no login running.
            Field loginSuccess = LoginManager.class.getDeclaredField("loginSuccess");
            loginSuccess.setAccessible(true);
            loginSuccess.set(LoginManager.getInstance(), false);
            Field listeners = LoginManager.class.getDeclaredField("loginListeners");
            listeners.setAccessible(true);
            ((Map<?, ?>) listeners.get(LoginManager.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Clearing the saved login info also drops any account saved by an earlier test.
        KwaiAccountManager.getInstance().saveLoginInfo(null);
    }

    public void close() {
        closeViews();
        server.stop();
    }

    public static void closeViews() {
        // Loops until no frame is left, so each finish must take its frame off the top.
        while (FrameViewContainer.getCurrent().getTopFrame() != null) {
            FrameViewContainer.getCurrent().getTopFrame().finish();
        }
    }

    /** Taps the login view's main button; returns the intent it started (null if none). */
    public Intent tapAppLogin() {
        ViewGroup area = game.findViewById(R.id.login_area);
        ((ViewGroup) area.getChildAt(0)).getChildAt(0).performClick();
        return shadowOf(game).getNextStartedActivity();
    }

    /** Delivers the app's answer as coming from the calling package. */
    public static void answer(Intent answer, String callingPackage) {
        ActivityController<HandleOAuthCallbackActivity> controller =
                Robolectric.buildActivity(HandleOAuthCallbackActivity.class, answer);
        // The calling package is set before create, so it is already in place when onCreate runs.
        shadowOf((Activity) controller.get()).setCallingPackage(callingPackage);
        controller.create();
    }

    /** A whole login of the user through the login view and the video app. */
    public void login(String userId) {
        VideoApp.install(game, VideoApp.PACKAGE, VideoApp.SCHEME);
        // Only results added after this size count, so earlier answers in loginResults don't end
        // the wait.
        int before = loginResults.size();
        KwaiSdk.login(loginResults);
        answer(new VideoApp(accounts, userId).authorize(tapAppLogin()), VideoApp.PACKAGE);
        SdkTestSupport.await("login", () -> loginResults.size() > before);
        // The first new answer must be success; on a failure it would hold the error code instead.
        assertEquals("success", loginResults.get(before));
    }
}
