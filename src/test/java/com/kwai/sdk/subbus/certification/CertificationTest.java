/*
 * Drives the certification view end to end against GameServerStandIn. Each test starts the server
 * and the demo game and injects a login whose certification info carries a title and a message. It
 * then opens the view through KwaiSdk.certification and fills in and clicks its inputs. Listener
 * answers are kept as strings in answers, so one toString comparison checks both what was answered
 * and how often. The server's CertificationRoutes and CoreRoutes lists are read under their own
 * locks to check what was submitted, stored and reported as statistics. Dialogs and results arrive
 * on the main looper, so every check after a request goes through SdkTestSupport.await or an
 * explicit idle.
 */
package com.kwai.sdk.subbus.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.R;
import com.kwai.sdk.combus.view.FrameViewContainer;
import com.kwai.sdk.example.DemoGameActivity;
import com.kwai.sdk.server.AccountRoutes;
import com.kwai.sdk.server.CertificationRoutes;
import com.kwai.sdk.server.CoreRoutes;
import com.kwai.sdk.server.GameServerStandIn;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.bean.LoginResponse;
import com.kwai.sdk.subbus.account.login.oauth.OauthLoginRequest;
import com.kwai.sdk.subbus.account.usercenter.view.KwaiUserCenterActivity;
import com.kwai.sdk.subbus.certification.ui.UserCertificationView;
import com.kwai.sdk.test.SdkTestSupport;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    /**
     * The ID the certification route accepts and stores for the user. The refusal test changes
     * only its last digit and is refused, and the user-center test shows the adult status after
     * submitting it.
     */
    static final String ADULT_ID = "110105199003070017";

    private GameServerStandIn server;
    /**
     * Cleared by the network-failure test after it stops the server itself, so tearDown does not
     * stop it a second time.
     */
    private boolean serverRunning;
    /**
     * Filled on the main looper by the listener from open(). Tests compare its toString, e.g.
     * "[cancel, cancel]" after two cancels.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * The most recently opened view. open() replaces it, so a test that needs an earlier view
     * keeps its own reference.
     */
    private UserCertificationView view;

    @Before
    public void setUp() {
        server = GameServerStandIn.start();
        serverRunning = true;
        DemoGameActivity game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
        // Login and the view need an initialized SDK, so setUp waits for the demo game to report
        // init before logging in.
        SdkTestSupport.await("init", () -> game.getReports().contains("init success, channel ks"));
        // Marks cert_user as logged in without a server round trip. cert_user is the key
        // CertificationRoutes.certified uses, and the certification info's title and message are
        // what the view shows in the first test.
        LoginManager.getInstance().onLoginSuccess(1L, new Gson().fromJson("{\"result\":1,"
                + "\"gameId\":\"cert_user\",\"gameToken\":\"cert_token\",\"user_info\":{},"
                + "\"certificationInfo\":{\"needCertification\":true,\"title\":\"请实名\","
                + "\"message\":\"实名后继续游戏\",\"showType\":2}}", LoginResponse.class));
    }

    @After
    public void tearDown() {
        if (serverRunning) {
            server.stop();
        }
    }

    private void open() {
        KwaiSdk.certification(new CertificationResultListener() {
            @Override
            public void onSuccess() {
                answers.add("success");
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                answers.add("fail " + errorCode + " " + errorMsg);
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }
        });
        // No await is needed: the view is the top frame right after the call. The cast fails if
        // another frame is on top.
        view = (UserCertificationView) FrameViewContainer.getCurrent().getTopFrame();
        assertTrue(view.getView().isShown());
    }

    private void submit(String name, String id) {
        ((EditText) view.getView().findViewById(R.id.name_input_edt)).setText(name);
        ((EditText) view.getView().findViewById(R.id.id_input_edt)).setText(id);
        // The click runs the input checks at once, since toasts are read right after it. A
        // request, if one is sent, finishes later and needs an await.
        view.getView().findViewById(R.id.btn_cetification).performClick();
    }

    private List<String> submitted() {
        // Server threads append to this list, so it is copied under its own lock and callers get a
        // snapshot.
        synchronized (server.routes(CertificationRoutes.class).submitted) {
            return new ArrayList<>(server.routes(CertificationRoutes.class).submitted);
        }
    }

    /** The params of the last event of this name the game server received, or null. */
    private JsonElement event(String action) {
        // Scans every event and keeps overwriting found, so the last match wins. Every recorded
        // event is expected to have an action field.
        JsonElement found = null;
        synchronized (server.routes(CoreRoutes.class).events) {
            for (JsonElement e : server.routes(CoreRoutes.class).events) {
                if (action.equals(e.getAsJsonObject().get("action").getAsString())) {
                    found = e.getAsJsonObject().get("params");
                }
            }
        }
        return found;
    }

    private AlertDialog dialogShowing() {
        // Only the most recent dialog counts, and only while it is showing, so a dismissed one
        // reads as null.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void certificationSucceedsAtTheServerWithTheLoginsTexts() {
        open();
        assertEquals("请实名", ((TextView) view.getView().findViewById(R.id.title_tv)).getText().toString());
        assertEquals("实名后继续游戏", ((TextView) view.getView().findViewById(R.id.message_tv)).getText().toString());

        // The padded name still passes the input checks, and certification succeeds.
        submit(" 张三 ", ADULT_ID);
        SdkTestSupport.await("certification answer", () -> !answers.isEmpty());

        assertEquals("[success]", answers.toString());
        // The server stored the ID under the logged-in gameId, and the certified view left its
        // parent.
        assertEquals(ADULT_ID, server.routes(CertificationRoutes.class).certified.get("cert_user"));
        assertNull(view.getView().getParent());
        // Statistics are posted asynchronously, so the test waits for the realname event before
        // reading its result and the submit result's type.
        SdkTestSupport.await("statistics", () -> event("allin_sdk_realname") != null);
        assertEquals("1", event("allin_sdk_realname").getAsJsonObject().get("result").getAsString());
        assertEquals("2", event("allin_sdk_realname_submit_result").getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void refusedIdShowsTheVerifyDialogAndKeepsTheViewForAnotherTry() {
        open();
        // Differs from ADULT_ID only in its last digit, and the server refuses it.
        submit("张三", "110105199003070018");
        SdkTestSupport.await("refusal dialog", () -> dialogShowing() != null);

        assertEquals(view.getActivity().getString(R.string.kwai_sdk_error_verify_failed),
                org.robolectric.Shadows.shadowOf(dialogShowing()).getMessage().toString());
        // Confirming the refusal dialog and idling gives no listener answer. The view stays up for
        // another try, and nothing was stored.
        dialogShowing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(answers.isEmpty());
        assertTrue(view.getView().isShown());
        assertNull(server.routes(CertificationRoutes.class).certified.get("cert_user"));

        // Only closing the view ends this flow, with a cancel.
        view.getView().findViewById(R.id.close_btn).performClick();
        assertEquals("[cancel]", answers.toString());
    }

    @Test
    public void closeAndBackCancel() {
        open();
        // Close answers cancel and removes the view from its parent.
        view.getView().findViewById(R.id.close_btn).performClick();
        assertEquals("[cancel]", answers.toString());
        assertNull(view.getView().getParent());

        open();
        UserCertificationView second = view;
        // The second view consumes back. It answers a second cancel, leaves the hierarchy and is
        // no longer the top frame.
        assertTrue(KwaiSdk.onBackPressed());
        assertEquals("[cancel, cancel]", answers.toString());
        assertNull(second.getView().getParent());
        assertNotSame(second, FrameViewContainer.getCurrent().getTopFrame());
        // The cancel statistic is awaited first. The realname event then carries result 2, against
        // 1 in the success test.
        SdkTestSupport.await("statistics", () -> event("allin_sdk_realname_cancel") != null);
        assertEquals("2", event("allin_sdk_realname").getAsJsonObject().get("result").getAsString());
    }

    @Test
    public void inputRules() {
        open();
        View button = view.getView().findViewById(R.id.btn_cetification);
        // The button starts disabled and is enabled once both fields have text, even blank text.
        // Blank input is then refused with a toast.
        assertFalse(button.isEnabled());

        submit("  ", "  ");
        assertTrue(button.isEnabled());
        assertEquals(view.getActivity().getString(R.string.kwai_sdk_tip_certification_input_is_empty),
                ShadowToast.getTextOfLatestToast());

        // A 16-character ID is refused locally with the ID error toast, and neither attempt
        // reaches the server.
        submit("张三", "1101051990030700");
        assertEquals(view.getActivity().getString(R.string.kwai_sdk_error_input_id),
                ShadowToast.getTextOfLatestToast());
        assertTrue(submitted().isEmpty());

        // A 15-character ID passes the local check and is submitted as is and certified.
        submit("张三", "110105900307001");
        SdkTestSupport.await("certification answer", () -> !answers.isEmpty());
        assertEquals("[110105900307001]", submitted().toString());
        assertEquals("[success]", answers.toString());
    }

    @Test
    public void networkFailureHidesTheViewAndFails() {
        open();
        // Stopping the server makes the submit request fail. serverRunning is cleared so tearDown
        // skips the stop.
        server.stop();
        serverRunning = false;
        submit("张三", ADULT_ID);
        SdkTestSupport.await("network failure dialog", () -> dialogShowing() != null);

        // While the failure dialog shows, the view is hidden but no answer is given. The fail
        // answer, with code -1 and the network message, comes only after the dialog's positive
        // button.
        assertEquals(View.GONE, view.getView().getVisibility());
        assertTrue(answers.isEmpty());
        dialogShowing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[fail -1 认证失败，请检查网络连接是否正常]", answers.toString());
    }

    /** A fresh login of the user through the game server. */
    private void logIn(String userId) {
        // The old access token is read first, and the login counts as done once it changes. So a
        // token must already be present.
        String token = KwaiAccountManager.getInstance().getAccessToken();
        // Gets an authorization code for the user from AccountRoutes and runs the OAuth login
        // request with it.
        new OauthLoginRequest(System.nanoTime(), 1, server.routes(AccountRoutes.class)
                .issueCode(DemoGameActivity.APP_ID, userId, "user_info")).start();
        SdkTestSupport.await("login", () -> !token.equals(KwaiAccountManager.getInstance().getAccessToken()));
    }

    @Test
    public void aCertifiedAdultLoggedInAgainIsShownCertifiedInTheUserCenter() {
        // The same user logs in before and after certifying, so the second login's account data
        // must come back certified from the server.
        logIn("cert-player");
        open();
        submit("张三", ADULT_ID);
        SdkTestSupport.await("certification answer", () -> !answers.isEmpty());
        assertEquals("[success]", answers.toString());

        logIn("cert-player");
        KwaiSdk.showUserCenter();
        // showUserCenter only starts an intent. The activity is built from it by hand and taken
        // through pause, stop and destroy at the end.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<KwaiUserCenterActivity> center =
                Robolectric.buildActivity(KwaiUserCenterActivity.class, intent).setup();
        assertEquals("已实名", ((TextView) center.get().findViewById(R.id.user_certificated_status)).getText().toString());
        TextView adult = center.get().findViewById(R.id.user_adult_status);
        assertEquals("已成年", adult.getText().toString());
        assertEquals(View.VISIBLE, adult.getVisibility());
        center.pause().stop().destroy();
    }

    @Test
    public void newParamsAfterAShortMessageShowTheirTexts() {
        open();
        // New params replace both texts of the open view, here with a message shorter than the
        // first one.
        Bundle params = new Bundle();
        params.putString(UserCertificationView.EXTRA_TITLE, "再次实名");
        params.putString(UserCertificationView.EXTRA_MESSAGE, "请实名");
        view.onNewIntent(params);
        assertEquals("再次实名", ((TextView) view.getView().findViewById(R.id.title_tv)).getText().toString());
        assertEquals("请实名", ((TextView) view.getView().findViewById(R.id.message_tv)).getText().toString());
    }
}
