/*
 * Checks the anti-addiction flow after login: a countdown from the remaining play time to a dialog
 * or toast, the forced logout through KwaiSdkCallback, and how an AntiAddictDelegate changes what
 * is shown. setUp starts the server, waits for the demo game to report SDK init, resets the dialog
 * and toast shadows and installs a callback counting forceLogout. login feeds a LoginResponse
 * straight to LoginManager.onLoginSuccess, with or without addiction info, and delegate installs a
 * delegate recording every update. Time passes only by idling the main looper, so each countdown
 * is driven second by second.
 */
package com.kwai.sdk.subbus.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.Gson;
import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.callback.KwaiSdkCallback;
import com.kwai.sdk.example.DemoGameActivity;
import com.kwai.sdk.server.CertificationRoutes;
import com.kwai.sdk.server.GameServerStandIn;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.bean.LoginResponse;
import com.kwai.sdk.test.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {

    private GameServerStandIn server;
    private final List<String> forcedLogouts = new ArrayList<>();
    private final List<AddictionInfo> updates = new ArrayList<>();

    @Before
    public void setUp() {
        server = GameServerStandIn.start();
        DemoGameActivity game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
        SdkTestSupport.await("init", () -> game.getReports().contains("init success, channel ks"));
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        KwaiSdk.setCallback(new KwaiSdkCallback() {
            @Override
            public void onPrivacyAgree(boolean userClick) {
            }

            @Override
            public void forceLogout() {
                forcedLogouts.add("forceLogout");
            }

            @Override
            public void switchAccount() {
            }
        });
    }

    @After
    public void tearDown() {
        // The delegate is removed so a later test does not report into this instance's updates
        // list.
        KwaiSdk.setupAddictDelegate(null);
        KwaiSdk.setCallback(null);
        server.stop();
    }

    /**
     * Builds the login answer as JSON; a null addictionInfo leaves the field out, so the status
     * can only come from syncAntiAddictStatus.
     */
    private void login(String gameId, String addictionInfo) {
        LoginManager.getInstance().onLoginSuccess(2L, new Gson().fromJson("{\"result\":1,\"gameId\":\""
                + gameId + "\",\"gameToken\":\"token_" + gameId + "\",\"loginType\":1,\"user_info\":{}"
                + (addictionInfo == null ? "" : ",\"addictionInfo\":" + addictionInfo) + "}", LoginResponse.class));
    }

    private void delegate(final boolean customUI, final boolean gaming) {
        KwaiSdk.setupAddictDelegate(new AntiAddictDelegate() {
            @Override
            public void didAddictInfoUpdate(AddictionInfo info) {
                updates.add(info);
            }

            @Override
            public boolean enableCustomUI() {
                return customUI;
            }

            @Override
            public boolean isGaming() {
                return gaming;
            }
        });
    }

    /**
     * Returns the latest dialog only while it is showing, so a dismissed dialog counts as none.
     */
    private AlertDialog dialogShowing() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void loginAnswerCountsDownToTheDialogAndItsDismissLogsOut() {
        // leftInterval 5 with remindType 2: nothing shows after 4 s, and the dialog appears at 5
        // s.
        login("minor_a", "{\"status\":1,\"leftInterval\":5,\"remindType\":2,\"message\":\"今日游戏时间已用完\"}");
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(dialogShowing());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog dialog = dialogShowing();
        assertEquals("防沉迷提醒", Shadows.shadowOf(dialog).getTitle().toString());
        assertEquals("今日游戏时间已用完", Shadows.shadowOf(dialog).getMessage().toString());
        assertTrue(forcedLogouts.isEmpty());

        // Confirming the dialog dismisses it and forces exactly one logout.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(dialogShowing());
        assertEquals(1, forcedLogouts.size());
    }

    @Test
    public void syncedStatusWithToastRemindCountsDownToTheToastAndLogsOut() {
        delegate(false, false);
        login("minor_b", null);
        CertificationRoutes routes = server.routes(CertificationRoutes.class);
        // The server lets this player play 1500 ms more, which arrives as 2 seconds left; the
        // toast remind type means no dialog.
        routes.playUntil.put("minor_b", System.currentTimeMillis() + 1500);
        routes.remindType.put("minor_b", AddictionInfo.REMIND_TOAST);

        KwaiSdk.syncAntiAddictStatus();
        SdkTestSupport.await("user status", () -> updates.size() == 1);
        assertTrue(updates.get(0).isTimeLeftStatus());
        assertEquals(2, updates.get(0).getAdditionLeftInterval());

        // After 2 s the toast shows the remaining time and the player is logged out with no
        // dialog.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("今日剩余游戏时间2秒", ShadowToast.getTextOfLatestToast());
        assertNull(dialogShowing());
        assertEquals(1, forcedLogouts.size());
    }

    @Test
    public void addictionStatusStraightFromTheServerOnlyTellsTheDelegate() {
        delegate(false, false);
        login("minor_c", null);
        // The play time ended 1000 ms ago, so the server answers with the addiction status
        // straight away.
        server.routes(CertificationRoutes.class).playUntil.put("minor_c", System.currentTimeMillis() - 1000);

        KwaiSdk.syncAntiAddictStatus();
        SdkTestSupport.await("user status", () -> updates.size() == 1);
        assertTrue(updates.get(0).isAdditionStatus());
        // That answer only reaches the delegate: no dialog and no forced logout.
        assertNull(dialogShowing());
        assertTrue(forcedLogouts.isEmpty());
    }

    @Test
    public void customDelegateTakesOverAndGamingHoldsTheReminderBack() {
        // With custom UI the delegate gets the single update and the SDK shows no dialog.
        delegate(true, false);
        login("minor_d", "{\"status\":1,\"leftInterval\":1,\"remindType\":2,\"message\":\"m\"}");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, updates.size());
        assertNull(dialogShowing());

        // Default UI, but the game is playing, so the reminder is held back.
        delegate(false, true);
        login("minor_d", "{\"status\":1,\"leftInterval\":1,\"remindType\":2,\"message\":\"m\"}");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The login's info, then the same info fed back when its countdown ended.
        assertEquals(3, updates.size());
        assertTrue(updates.get(2).isAdditionStatus());
        assertNull(dialogShowing());
        assertTrue(forcedLogouts.isEmpty());
    }
}
