/*
 * Robolectric tests of face recognition through KwaiSdk.startFaceRecognition, the FaceService
 * plug-in's listener form, and YodaWebViewActivity. setUp starts GameServerStandIn, takes its
 * FaceRoutes, builds a DemoGameActivity, and injects a login session so the SDK has a game id and
 * token. recognise and the listener test block until result is set. FaceRoutes fields decide the
 * server's answer in each case: mismatched game ids, page lifetime, and an empty game id.
 */
package com.kwai.sdk.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.kwai.sdk.FaceRecognitionCallback;
import com.kwai.sdk.FaceRecognitionListener;
import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.R;
import com.kwai.sdk.combus.PluginManager;
import com.kwai.sdk.example.DemoGameActivity;
import com.kwai.sdk.server.FaceRoutes;
import com.kwai.sdk.server.GameServerStandIn;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.bean.LoginResponse;
import com.kwai.sdk.test.SdkTestSupport;
import com.kwai.yoda.YodaBridge;
import com.kwai.yoda.model.LaunchModel;
import com.kwai.yoda.v2.YodaWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionTest {

    private static final String GAME_ID = "face-player";

    private GameServerStandIn server;
    private FaceRoutes face;
    private DemoGameActivity game;

    /** What the callback or the listener was told: "validated", "validated type token" or "failed code msg". */
    private String result;

    @Before
    public void setUp() {
        server = GameServerStandIn.start();
        face = server.routes(FaceRoutes.class);
        game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
        logIn(GAME_ID);
    }

    private static void logIn(String gameId) {
        // Parses a LoginResponse with Gson and hands it to LoginManager as a successful login. The
        // token follows from the id, so "face-player" gets "token-of-face-player".
        LoginResponse session = new Gson().fromJson(
                "{\"result\":1,\"gameId\":\"" + gameId + "\",\"gameToken\":\"token-of-" + gameId + "\"}",
                LoginResponse.class);
        // System.nanoTime() gives each call a different first argument.
        LoginManager.getInstance().onLoginSuccess(System.nanoTime(), session);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void recognise() {
        KwaiSdk.startFaceRecognition(game, new FaceRecognitionCallback() {
            @Override
            public void onValidated() {
                result = "validated";
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                result = "failed " + errorCode + " " + errorMessage;
            }
        });
        // Blocks until either callback sets result. Tests that call this more than once reset
        // result to null first; otherwise the wait would return at once.
        SdkTestSupport.await("face result", () -> result != null);
    }

    @Test
    public void serverPassesTheRecognisedFace() {
        recognise();
        assertEquals("validated", result);
        // After a run, the shared YodaBridge config is expected at debug level 1.
        assertEquals(1, YodaBridge.get().getConfig().getDebugLevel());
    }

    @Test
    public void serverRefusalAndMissingUrlAndMiddlewareFailureReachTheCallback() {
        face.mismatchedGameIds.add(GAME_ID);
        recognise();
        // A game id in mismatchedGameIds gets FaceRoutes.ERROR_FACE_MISMATCH with the message
        // "token check failed".
        assertEquals("failed " + FaceRoutes.ERROR_FACE_MISMATCH + " token check failed", result);

        face.mismatchedGameIds.clear();
        // With a page lifetime of 0 the verify page answers 410, which reaches the callback as
        // code 410 with the server's message.
        face.pageLifetimeMillis = 0;
        result = null;
        recognise();
        assertEquals("failed 410 verify page answered 410", result);

        // An empty game id leaves no verify URL, which is reported with
        // FaceRoutes.ERROR_NOT_LOGGED_IN.
        logIn("");
        result = null;
        recognise();
        assertEquals("failed " + FaceRoutes.ERROR_NOT_LOGGED_IN + " No verify Url", result);
    }

    @Test
    public void listenerFormGetsTypeAndTokenUnchecked() throws Exception {
        String url = face.issue(GAME_ID);
        // Calls the plug-in directly with a URL issued for this game id, skipping the SDK's own
        // URL step. The listener gets the type "face" and the page's token, compared with
        // FaceRoutes.tokenOf(url).
        PluginManager.getPlugin(FaceService.class).startRecognitionWithListener(game, url,
                new FaceRecognitionListener() {
                    @Override
                    public void onValidated(String type, String token) {
                        result = "validated " + type + " " + token;
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        result = "failed " + errorCode + " " + errorMessage;
                    }
                });
        SdkTestSupport.await("listener result", () -> result != null);
        assertEquals("validated face " + FaceRoutes.tokenOf(url), result);
    }

    @Test
    public void yodaActivityShowsItsPageAndClosesOnBack() {
        String page = server.url("/face/verify?ticket=none");
        YodaWebViewActivity.startWebViewActivity(game, new LaunchModel(page));
        // The start is only recorded on the shadow; the activity is built by hand from the
        // recorded intent.
        Intent started = shadowOf(game).getNextStartedActivity();
        YodaWebViewActivity yoda = Robolectric.buildActivity(YodaWebViewActivity.class, started).setup().get();
        WebView web = yoda.findViewById(R.id.yoda_web_view);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // The page moves on to a second entry of its history.
        shadowOf(web).pushEntryToHistory(page);
        shadowOf(web).pushEntryToHistory(server.url("/next"));
        yoda.onBackPressed();
        assertFalse(yoda.isFinishing());
        // With two history entries, back goes back once inside the WebView instead of finishing.
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // With that goBack already spent, this back press finishes the activity.
        yoda.onBackPressed();
        assertTrue(yoda.isFinishing());
    }
}
