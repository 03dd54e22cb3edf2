/*
 * Checks that init holds back until the privacy dialog is accepted. The dialog appears with the
 * first Activity, and no event reaches the server before the positive button is pressed. After
 * that come the callback, the privacy flag and the server events, with the init listener having
 * answered first.
 */
package com.kwai.sdk.combus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.KwaiSdkInitConfig;
import com.kwai.sdk.callback.KwaiSdkCallback;
import com.kwai.sdk.server.CoreRoutes;
import com.kwai.sdk.server.GameServerStandIn;
import com.kwai.sdk.test.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    /**
     * Records listener and callback calls in order, so the test can check which came first.
     */
    private final List<String> told = new ArrayList<>();

    /**
     * Only onPrivacyAgree is recorded; its flag is true after the dialog click and false when the
     * callback is told on setCallback.
     */
    private final KwaiSdkCallback callback = new KwaiSdkCallback() {
        @Override
        public void onPrivacyAgree(boolean userClick) {
            told.add("agree " + userClick);
        }

        @Override
        public void forceLogout() {
        }

        @Override
        public void switchAccount() {
        }
    };

    @Test
    public void initWaitsForTheUserToAgreeInTheDialog() throws Exception {
        GameServerStandIn server = GameServerStandIn.start();
        try {
            KwaiSdk.init(new KwaiSdkInitConfig.Builder()
                    .setApplication(RuntimeEnvironment.getApplication())
                    .setAppInfo(new KwaiSdkInitConfig.AppInfo("privacy_app", "Privacy", 0))
                    .setInitListener(new KwaiSdkInitConfig.InitListener() {
                        @Override
                        public void onSuccess(String channel) {
                            told.add("init " + channel);
                        }

                        @Override
                        public void onError(String msg) {
                            told.add("error " + msg);
                        }
                    })
                    .build());
            KwaiSdk.setCallback(callback);
            // No activity was shown at init: the dialog waits for the first one.
            Robolectric.buildActivity(Activity.class).setup();
            // The most recent dialog is the one shown for the new Activity.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertFalse(KwaiSdk.isSdkPrivacyAgree());
            // The sleep and an await that passes at once leave time for any event that would be
            // sent too early.
            Thread.sleep(300);
            SdkTestSupport.await("nothing more", () -> true);
            assertTrue("no event before agreement", server.routes(CoreRoutes.class).events.isEmpty());

            // Simulates the user accepting.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            SdkTestSupport.await("callback", () -> told.contains("agree true"));
            assertTrue(KwaiSdk.isSdkPrivacyAgree());
            SdkTestSupport.await("events once agreed",
                    () -> server.routes(CoreRoutes.class).eventNames().contains("allin_sdk_init"));
            // The init listener's success is the first entry, so it was told before
            // onPrivacyAgree.
            assertEquals("init ks", told.get(0));

            // Once agreed, a callback set later is told at once, as agreed by the API.
            KwaiSdk.setCallback(callback);
            // The re-set callback is told with false, showing that no user click was involved.
            assertEquals("agree false", told.get(told.size() - 1));
        } finally {
            server.stop();
        }
    }
}
