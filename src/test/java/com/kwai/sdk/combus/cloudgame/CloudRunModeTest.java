/*
 * Robolectric tests of the SDK's cloud run mode, which launch data in an intent's "launchData"
 * extra switches on, after which the SDK binds a CloudVendorService and exchanges commands with
 * it. setUp starts GameServerStandIn, builds a DemoGameActivity, creates the shared vendor service
 * once per process, and routes the vendor's bind intent to it through the shadow application.
 * tearDown sends runMode 0 and clears the mode listener, so later tests in the process run on a
 * normal device. The tests cover data in both directions, listener registration and self-removal,
 * cloud login with its switchLogin refusal and failing pay, and refreshing a stale auth code
 * through the vendor.
 */
package com.kwai.sdk.combus.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Pair;
import android.view.ViewGroup;

import com.kwai.cloudgamecommon.CloudVendorService;
import com.kwai.sdk.KwaiPayResultListener;
import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.OnLoginResultListener;
import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.example.DemoGameActivity;
import com.kwai.sdk.pay.PayTest;
import com.kwai.sdk.server.AccountRoutes;
import com.kwai.sdk.server.GameServerStandIn;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.test.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudRunModeTest {

    /**
     * Package set on the bind intent and used in the component name handed to the shadow; the
     * SDK's bind intent must equal this one to reach vendor.
     */
    private static final String VENDOR = "com.vrviu.ls.bridge";
    private static final String USER = "cloud-player";

    /**
     * The SDK keeps its first vendor connection for the whole process, so one vendor service serves
     * every test of the run.
     */
    private static CloudVendorService vendor;

    private GameServerStandIn server;
    private AccountRoutes cloud;
    private DemoGameActivity game;
    /**
     * What listeners heard, in arrival order: login results, error codes as text, extra data,
     * command lines and listener names. Where delivery order is not fixed, the tests compare its
     * contents as a set.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        server = GameServerStandIn.start();
        cloud = server.routes(AccountRoutes.class);
        game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
        // Only the first setUp of the process builds and creates the service; every setUp still
        // registers its binder again below.
        if (vendor == null) {
            vendor = Robolectric.buildService(CloudVendorService.class).create().get();
        }
        Intent bind = new Intent("com.vrviu.ls.bridge.BIND_CREATE").setPackage(VENDOR);
        // Registers the binder from vendor.onBind as the answer to this exact intent, so a
        // bindService call with an equal intent connects to the shared vendor.
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(VENDOR, CloudVendorService.class.getName()), vendor.onBind(bind));
    }

    @After
    public void tearDown() {
        // Back to a normal device for the tests that follow in this process.
        KwaiSdk.onNewIntent(game, launch("{\"runMode\":0}"));
        // Clears any mode listener a test set, so it stops receiving extra data from later
        // launches.
        CloudRunMode.setCloudRunModeListener(null);
        server.stop();
    }

    private static Intent launch(String launchData) {
        return new Intent().putExtra("launchData", launchData);
    }

    private static String cloudLaunch(String authCode, String extra) {
        // Builds the JSON by concatenation with runMode 1 and providerId 1; authCode and extra go
        // in unescaped, so they must not contain quotes. For example, ("c", "extra-2") gives
        // {"runMode":1,"providerId":1,"authCode":"c","appExtraData":"extra-2"}.
        return "{\"runMode\":1,\"providerId\":1,\"authCode\":\"" + authCode + "\",\"appExtraData\":\"" + extra + "\"}";
    }

    private void turnOnWithCode(String authCode) {
        KwaiSdk.onNewIntent(game, launch(cloudLaunch(authCode, "")));
        // A listener on the vendor service is taken as the sign that the SDK's connection is up;
        // nothing is sent or pushed before it.
        SdkTestSupport.await("vendor service connected", () -> vendor.hasListener());
    }

    private OnLoginResultListener loginListener() {
        return new OnLoginResultListener() {
            @Override
            public void onSuccess() {
                heard.add("success");
            }

            @Override
            public void onFail(int errorCode) {
                // Failures are stored as the decimal code, so heard can hold entries such as
                // [success, 100011].
                heard.add(String.valueOf(errorCode));
            }
        };
    }

    @Test
    public void launchDataTurnsCloudModeOnAndTellsTheListenerOncePerLaunch() {
        assertFalse(CloudRunMode.isOn());
        String data = "{\"runMode\":1,\"providerId\":1,\"authCode\":\"c\",\"appExtraData\":\"extra-1\",\"visualLogEnable\":true}";
        // A new activity created with launch data in its intent also turns the mode on, without
        // onNewIntent being called.
        Robolectric.buildActivity(Activity.class, launch(data)).create();
        assertTrue(CloudRunMode.isOn());
        SdkTestSupport.await("vendor service connected", () -> vendor.hasListener());
        // The toast lists the parsed launch fields, with authCode masked as *** and the unset
        // fields empty.
        assertTrue(ShadowToast.showedToast("mode=1, providerId=1, authCode=***, appExtraData=extra-1, deviceId=, "
                + "globalId=, sAppProduct=, sAppVersion=, sAppPlatform=, visualLogEnable=true"));

        // Although the listener is set after the first launch, it still hears extra-1. The next
        // onNewIntent adds extra-2, so heard ends with exactly those two values, one per launch.
        CloudRunMode.setCloudRunModeListener(heard::add);
        KwaiSdk.onNewIntent(game, launch(cloudLaunch("c", "extra-2")));
        assertEquals(Arrays.asList("extra-1", "extra-2"), heard);
    }

    @Test
    public void dataGoesToTheVendorServiceAndComesBackByCommand() throws Exception {
        turnOnWithCode("c");
        // The vendor's received list spans all tests in the process, so only entries after this
        // index are checked.
        int before = vendor.getReceived().size();
        assertTrue(CloudRunMode.sendData("GAME.SCORE", "{\"score\":3}"));
        // The vendor records only the command and data of an acked send; the 3 and 50 do not
        // appear in the pair compared below.
        assertTrue(CloudRunMode.sendDataWithNeedAck("GAME.SAVE", "slot-1", 3, 50));
        // Waits up to 5000 ms for both new entries.
        assertTrue(vendor.awaitReceived(before + 2, 5000));
        assertEquals(Arrays.asList(new Pair<>("GAME.SCORE", "{\"score\":3}"), new Pair<>("GAME.SAVE", "slot-1")),
                vendor.getReceived().subList(before, before + 2));

        CloudReceivedDataListener gifts = new CloudReceivedDataListener() {
            @Override
            public boolean isAcceptedCmd(String cmd) {
                return "GAME.GIFT".equals(cmd);
            }

            @Override
            public void onCloudReceivedData(String cmd, String bizData) {
                heard.add(cmd + " " + bizData);
            }
        };
        CloudRunMode.addKwaiCloudReceivedDataListener(gifts);
        // Two listeners that remove themselves inside their own callback check that removal during
        // dispatch neither skips a listener nor breaks delivery.
        CloudRunMode.addKwaiCloudReceivedDataListener(firstGiftOnly("first"));
        CloudRunMode.addKwaiCloudReceivedDataListener(firstGiftOnly("second"));
        try {
            // No listener accepts GAME.NEWS, so this push adds nothing to heard.
            assertTrue(vendor.push("GAME.NEWS", "hello"));
            assertTrue(vendor.push("GAME.GIFT", "gem"));
            // Compared as a set because the order in which the three listeners hear the gift is
            // not asserted.
            assertEquals(new HashSet<>(Arrays.asList("GAME.GIFT gem", "first", "second")), new HashSet<>(heard));
            assertTrue(vendor.push("GAME.GIFT", "coin"));
            // Both firstGiftOnly listeners removed themselves on the first gift, so the second
            // gift reaches only gifts and adds exactly one entry after index 3.
            assertEquals(Arrays.asList("GAME.GIFT coin"), heard.subList(3, heard.size()));
        } finally {
            // CloudRunMode keeps its listeners beyond this test, so gifts is removed even when an
            // assertion fails.
            CloudRunMode.removeKwaiCloudReceivedDataListener(gifts);
        }
    }

    /** Hears the first gift, then removes itself. */
    private CloudReceivedDataListener firstGiftOnly(String name) {
        return new CloudReceivedDataListener() {
            @Override
            public boolean isAcceptedCmd(String cmd) {
                return "GAME.GIFT".equals(cmd);
            }

            @Override
            public void onCloudReceivedData(String cmd, String bizData) {
                heard.add(name);
                CloudRunMode.removeKwaiCloudReceivedDataListener(this);
            }
        };
    }

    /** Hears the next auth code answer beside the login's own listener, then removes itself. */
    private void hearNextAuthCode() {
        CloudRunMode.addCloudAuthCodeChangeListener(new CloudRunMode.CloudAuthCodeChangeListener() {
            @Override
            public void onAuthCodeChanged() {
                heard.add("code");
                // Removing itself on either outcome keeps this to one entry per call, so heard
                // reaching size 2 means this answer plus the login's own result.
                CloudRunMode.removeCloudAuthCodeChangeListener(this);
            }

            @Override
            public void onAuthCodeRequestError(int errorCode, String errorMessage) {
                heard.add("code error");
                CloudRunMode.removeCloudAuthCodeChangeListener(this);
            }
        });
    }

    @Test
    public void cloudLoginWithTheLaunchCodeAndNoSwitching() {
        // A code issued for this app and user lets the cloud login succeed with no refresh.
        turnOnWithCode(cloud.issueCode(DemoGameActivity.APP_ID, USER, "user_info"));
        KwaiSdk.login(loginListener());
        SdkTestSupport.await("cloud login", () -> !heard.isEmpty());
        assertEquals("success", heard.get(0));
        // The test expects login type 14 for a cloud login, and the game id AccountRoutes derives
        // from this app and user.
        assertEquals(14, KwaiAccountManager.getInstance().getLoginInfo().getLoginType());
        assertEquals(AccountRoutes.gameIdOf(DemoGameActivity.APP_ID, USER), KwaiAccountManager.getInstance().getGameId());

        KwaiSdk.switchLogin(loginListener());
        // No wait is needed here: switchLogin has already added the failure code by the time it
        // returns.
        assertEquals(Arrays.asList("success", "100011"), heard);

        // Pay on a cloud device goes to pay type 0, which no plug-in provides here.
        KwaiSdk.pay(PayTest.order("cloud", 600), new KwaiPayResultListener() {
            @Override
            public void onSuccess(DataSucceed data) {
                heard.add("paid");
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                heard.add("pay " + errorCode);
            }
        });
        // heard already holds two entries, so a size of 3 means the pay listener has answered.
        SdkTestSupport.await("cloud pay", () -> heard.size() == 3);
        assertEquals("pay " + KwaiErrorCode.CHANNELL_UNSUPPORT, heard.get(2));
    }

    /** Logs in with a stale launch code and returns what the SDK asked the vendor for. */
    private Pair<String, String> loginWithStaleCode() {
        String stale = cloud.issueCode(DemoGameActivity.APP_ID, USER, "user_info");
        // The first code is issued, then another, and the login uses the first. The SDK must ask
        // the vendor for a new code instead of answering, which the empty heard check confirms.
        cloud.issueCode(DemoGameActivity.APP_ID, USER, "user_info");
        turnOnWithCode(stale);
        int before = vendor.getReceived().size();
        KwaiSdk.login(loginListener());
        SdkTestSupport.await("auth code refresh asked", () -> vendor.getReceived().size() > before);
        assertTrue(heard.isEmpty());
        // The first command and data the vendor received after the login started.
        return vendor.getReceived().get(before);
    }

    @Test
    public void staleCodeIsRefreshedThroughTheVendorOrFailsWithItsError() {
        Pair<String, String> asked = loginWithStaleCode();
        assertEquals(new Pair<>("KWAI.CGAME.REFRESH.AUTHCODE",
                "{\"appId\":\"" + DemoGameActivity.APP_ID + "\",\"oauthScope\":\"user_info\"}"), asked);
        String fresh = cloud.issueCode(DemoGameActivity.APP_ID, USER, "user_info");
        hearNextAuthCode();
        // The fresh code answers the refresh: the auth listener hears it first, then the retried
        // login succeeds, giving [code, success] in that order.
        vendor.push("KWAI.CGAME.NEW.AUTHCODE", "{\"authCode\":\"" + fresh + "\"}");
        SdkTestSupport.await("cloud login", () -> heard.size() == 2);
        assertEquals(Arrays.asList("code", "success"), heard);
        assertEquals(fresh, CloudRunMode.getAuthCode());

        heard.clear();
        loginWithStaleCode();
        hearNextAuthCode();
        // An error answer reaches both the auth listener and the login, which fails with the
        // vendor's errorCode; the toast carries its errorMessage.
        vendor.push("KWAI.CGAME.ERROR.AUTHCODE", "{\"errorCode\":100201112,\"errorMessage\":\"player refused\"}");
        SdkTestSupport.await("cloud login", () -> heard.size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("code error", "100201112")), new HashSet<>(heard));
        assertEquals("请求授权失败: player refused", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshesRunOutIntoAFailureAndTheLoadingViewGoes() {
        ViewGroup content = game.findViewById(android.R.id.content);
        // Child count before the login, so the end of the test can check that the loading view the
        // login added is gone.
        int shown = content.getChildCount();
        loginWithStaleCode();
        // Pushes the same code back up to four times. Each push must lead to either another
        // refresh request or a failure, and the loop stops at the first failure.
        for (int i = 0; i < 4 && heard.isEmpty(); i++) {
            int before = vendor.getReceived().size();
            vendor.push("KWAI.CGAME.NEW.AUTHCODE", "{\"authCode\":\"" + CloudRunMode.getAuthCode() + "\"}");
            SdkTestSupport.await("refresh or failure", () -> vendor.getReceived().size() > before || !heard.isEmpty());
        }
        // Exactly one result, the failure -10002, and no success.
        assertEquals(Arrays.asList("-10002"), heard);
        assertEquals(shown, content.getChildCount());
    }
}
