/*
 * Tests the upgrade check, dialog, download and install flow against UpgradeRoutes, which
 * publishes releases and counts version checks. setUp gives the game a connected Wi-Fi network and
 * mounted external storage with room to spare. It also subscribes to DownStatus events from
 * RxEventBus, so statuses records every download state in order. Tests publish a release, start a
 * check through KwaiSdk and wait for UpgradeDialogView to become the top frame. They then drive it
 * through its buttons and read either the dialog's texts or the recorded states. tearDown disposes
 * the subscription before finishing frames and stopping the server.
 */
package com.kwai.sdk.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.R;
import com.kwai.sdk.combus.rx.RxEventBus;
import com.kwai.sdk.combus.view.FrameView;
import com.kwai.sdk.combus.view.FrameViewContainer;
import com.kwai.sdk.example.DemoGameActivity;
import com.kwai.sdk.plugins.PluginsTest;
import com.kwai.sdk.server.GameServerStandIn;
import com.kwai.sdk.server.UpgradeRoutes;
import com.kwai.sdk.subbus.upgrade.DownStatus;
import com.kwai.sdk.subbus.upgrade.VersionUpgradeInfo;
import com.kwai.sdk.test.SdkTestSupport;
import com.kwai.sdk.update.ui.UpgradeDialogView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private GameServerStandIn server;
    private UpgradeRoutes routes;
    private DemoGameActivity game;
    /**
     * Written from the bus's posting thread, so a copy-on-write list lets the test thread iterate
     * while downloads still report.
     */
    private final List<DownStatus> statuses = new CopyOnWriteArrayList<>();
    private Disposable subscription;

    @Before
    public void setUp() throws Exception {
        // Clears the file-provider cache through PluginsTest before this test shares any file.
        PluginsTest.clearFileProviderCache();
        server = GameServerStandIn.start();
        routes = server.routes(UpgradeRoutes.class);
        game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is connected by default; one test removes the active network to reach the
        // no-network refusal.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 10,000 free blocks for external storage, which passes the storage check. The
        // API test registers 1 block to make it fail.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10_000, 10_000, 10_000);
        subscription = RxEventBus.INSTANCE.observe(DownStatus.class, RxEventBus.THREAD_POSTING).subscribe(statuses::add);
    }

    @After
    public void tearDown() {
        // Disposed first, so states from work ending during teardown don't reach statuses.
        subscription.dispose();
        while (FrameViewContainer.getCurrent().getTopFrame() != null) {
            FrameViewContainer.getCurrent().getTopFrame().finish();
        }
        server.stop();
    }

    private UpgradeDialogView awaitDialog() {
        SdkTestSupport.await("upgrade dialog", () -> dialog() != null);
        return dialog();
    }

    private static UpgradeDialogView dialog() {
        FrameView top = FrameViewContainer.getCurrent().getTopFrame();
        // Null when the top frame is anything else, including when there is no frame.
        return top instanceof UpgradeDialogView ? (UpgradeDialogView) top : null;
    }

    private static TextView view(UpgradeDialogView dialog, int id) {
        return dialog.getView().findViewById(id);
    }

    /** Waits until the server answered the check and the answer went through the main looper. */
    private void checkAnswered(int checks) {
        // A check that finds no upgrade changes nothing visible. So the test waits for the
        // server's check count, then runs the main looper for 300 ms so the answer is handled
        // before a missing dialog is asserted.
        SdkTestSupport.await("version check " + checks, () -> routes.checks.get() >= checks);
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
    }

    private boolean hasState(int state) {
        for (DownStatus status : statuses) {
            if (status.getState() == state) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void noUpgradeWhenTheServerHasNone() throws Exception {
        KwaiSdk.checkUpgrade();
        checkAnswered(1);
        assertNull(dialog());

        // The server's package is the one already installed.
        routes.publish(DemoGameActivity.APP_ID, game.getPackageName(), 0, false);
        // With version code 0, the check also opens no dialog.
        KwaiSdk.checkUpgrade();
        checkAnswered(2);
        assertNull(dialog());
    }

    @Test
    public void newerVersionOpensTheDialogOncePerInterval() throws Exception {
        // The publish arguments are app, package, version code and forced. Code 7 becomes version
        // name 1.7, as the dialog message shows.
        routes.publish(DemoGameActivity.APP_ID, game.getPackageName(), 7, false);
        // With a one-hour interval, the second check still reaches the server (check count 2) but
        // opens no dialog. An interval of 0 shows it again.
        KwaiSdk.setCheckUpgradeInterval(60 * 60 * 1000L);
        KwaiSdk.checkUpgrade();
        UpgradeDialogView dialog = awaitDialog();
        assertEquals("Version 1.7 is out", view(dialog, R.id.tv_dialog_message).getText().toString());
        // A release that is not forced shows the close icon, and closing takes the dialog off the
        // stack.
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.icon_close).getVisibility());
        dialog.getView().findViewById(R.id.icon_close).performClick();
        assertNull(dialog());

        KwaiSdk.checkUpgrade();
        checkAnswered(2);
        assertNull(dialog());

        KwaiSdk.setCheckUpgradeInterval(0);
        KwaiSdk.checkUpgrade();
        awaitDialog();
    }

    @Test
    public void delayedCheckAfterInitShowsAForcedUpgrade() throws Exception {
        routes.publish(DemoGameActivity.APP_ID, game.getPackageName(), 9, true);
        // No check is called here: idling the main looper for 5 s runs the delayed check scheduled
        // after init.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        UpgradeDialogView dialog = awaitDialog();
        // A forced release hides the close icon, and the dialog does not consume back.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.icon_close).getVisibility());
        assertFalse(dialog.onBackPressed());
    }

    @Test
    public void downloadReachesDoneWithProgress() throws Exception {
        UpgradeRoutes.Release release = routes.publish(DemoGameActivity.APP_ID, game.getPackageName(), 3, false);
        KwaiSdk.checkUpgrade();
        UpgradeDialogView dialog = awaitDialog();
        // The positive button starts the download, and progress arrives as DownStatus events.
        view(dialog, R.id.positive_btn).performClick();
        SdkTestSupport.await("download done", () -> hasState(DownStatus.STATE_SUCCESSFUL));

        boolean midway = false;
        for (DownStatus status : statuses) {
            // At least one DOWNLOADING state must lie strictly between 0 and the file length, so a
            // jump straight to done fails the test.
            midway |= status.getState() == DownStatus.STATE_DOWNLOADING
                    && status.getDownloadLength() > 0 && status.getDownloadLength() < release.file.length;
        }
        assertTrue(midway);
        assertEquals("立即安装", view(dialog, R.id.positive_btn).getText().toString());
        // The file is named APP_ID_versionName_versionCode.apk in the app's external files dir,
        // e.g. _1.3_3.apk for code 3, and holds exactly the served bytes.
        File apk = new File(game.getExternalFilesDir(null), DemoGameActivity.APP_ID + "_1.3_3.apk");
        assertArrayEquals(release.file, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void failedDownloadOffersRetry() throws Exception {
        routes.publish(DemoGameActivity.APP_ID, game.getPackageName(), 4, false);
        // The server fails the next single download, so the first attempt fails and the retry
        // succeeds.
        routes.failNextDownloads.set(1);
        KwaiSdk.checkUpgrade();
        UpgradeDialogView dialog = awaitDialog();
        view(dialog, R.id.positive_btn).performClick();
        SdkTestSupport.await("download failed", () -> hasState(DownStatus.STATE_FAILED));
        assertEquals(View.VISIBLE, view(dialog, R.id.retry_btn).getVisibility());
        assertEquals("下载失败", view(dialog, R.id.tv_dialog_message).getText().toString());

        // Retry restarts the download on the same dialog and hides the retry button once it is
        // done.
        view(dialog, R.id.retry_btn).performClick();
        SdkTestSupport.await("download done", () -> hasState(DownStatus.STATE_SUCCESSFUL));
        assertEquals(View.GONE, view(dialog, R.id.retry_btn).getVisibility());
    }

    @Test
    public void downloadByApiChecksNetworkAndStorageUnlessTold() throws Exception {
        UpgradeRoutes.Release release = routes.publish(DemoGameActivity.APP_ID, game.getPackageName(), 5, false);
        // Built by hand from the published release, with a download URL for version code 5.
        VersionUpgradeInfo info = new VersionUpgradeInfo();
        info.setPackageName(release.packageName);
        info.setVersionCode(5);
        info.setVersionName(release.versionName);
        info.setApkSize(release.file.length);
        info.setDownloadUrl(server.url("/game/upgrade/file?app_id=" + DemoGameActivity.APP_ID + "&versionCode=5"));
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // Without an active network, the download is refused with a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        KwaiSdk.downloadUpgradePackage(info);
        assertEquals("请先打开网络", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(wifi);
        // One free block fails the storage check with its toast. Neither refusal produced a
        // DownStatus.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1, 1, 1);
        KwaiSdk.downloadUpgradePackage(info);
        assertEquals("内部存储不足，请清理后下载", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        assertTrue(statuses.isEmpty());

        // The unchecked variant downloads even with only one block registered.
        KwaiSdk.downloadUpgradePackageWithoutCheck(info);
        SdkTestSupport.await("download done", () -> hasState(DownStatus.STATE_SUCCESSFUL));
    }

    @Test
    public void installChecksTheFileBeforeOpeningTheInstaller() throws Exception {
        routes.publish(DemoGameActivity.APP_ID, game.getPackageName(), 6, false);
        KwaiSdk.checkUpgrade();
        UpgradeDialogView dialog = awaitDialog();
        view(dialog, R.id.positive_btn).performClick();
        SdkTestSupport.await("download done", () -> hasState(DownStatus.STATE_SUCCESSFUL));
        // APP_ID_1.6_6.apk is the file downloaded for version code 6.
        File apk = new File(game.getExternalFilesDir(null), DemoGameActivity.APP_ID + "_1.6_6.apk");
        // What the platform's parser reads from the file: the served version, signed by another key.
        PackageInfo parsed = new PackageInfo();
        parsed.packageName = game.getPackageName();
        parsed.applicationInfo = new ApplicationInfo();
        parsed.applicationInfo.packageName = game.getPackageName();
        parsed.setLongVersionCode(6);
        // The archive reports signature b0b0 while the installed package has a1a1, so the install
        // check fails.
        parsed.signatures = new Signature[]{new Signature("b0b0")};
        ShadowPackageManager pm = shadowOf(game.getPackageManager());
        pm.setPackageArchiveInfo(apk.getPath(), parsed);
        pm.getInternalMutablePackageInfo(game.getPackageName()).signatures = new Signature[]{new Signature("a1a1")};

        // The positive button now installs. The failed check starts no activity, shows a toast,
        // deletes the file and offers retry.
        view(dialog, R.id.positive_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
        assertEquals("安装包校验失败，请重新下载", ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
        assertEquals(View.VISIBLE, view(dialog, R.id.retry_btn).getVisibility());

        // Cleared so the wait below needs the new download's success, not the first one's.
        statuses.clear();
        view(dialog, R.id.retry_btn).performClick();
        SdkTestSupport.await("download done", () -> hasState(DownStatus.STATE_SUCCESSFUL));
        // The archive's signature is set to the installed key before install. The install then
        // opens a view intent with the file's share URI and the package-archive type.
        parsed.signatures = new Signature[]{new Signature("a1a1")};
        KwaiSdk.installUpgradePackage();
        Intent install = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(KwaiSdk.getShareFileUri(game, apk), install.getData());
    }
}
