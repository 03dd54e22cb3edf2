/*
 * Tests for the plug-in calls of KwaiSdk: sharing to an installed video app through intents and
 * FileProvider URIs, starting and stopping live, screen recording with pause and resume, and ad
 * calls that answer with empty values. One Answers object implements every callback interface and
 * logs each call as a string, so the same instance is passed everywhere and whole sequences are
 * compared. setUp clears the FileProvider cache, starts GameServerStandIn and builds the activity.
 * tearDown stops live, removes the share listener and stops the server so no plug-in state reaches
 * the next test.
 */
package com.kwai.sdk.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.example.DemoGameActivity;
import com.kwai.sdk.server.GameServerStandIn;
import com.kwai.sdk.subbus.ad.ADPosition;
import com.kwai.sdk.subbus.gamelive.IGameLiveCallback;
import com.kwai.sdk.subbus.gamelive.IStartRecordListener;
import com.kwai.sdk.subbus.gamelive.IStopRecordListener;
import com.kwai.sdk.subbus.share.IShareCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    private GameServerStandIn server;
    private DemoGameActivity game;
    private final Answers answers = new Answers();

    /** Writes down every answer a plug-in gives. */
    static class Answers extends ArrayList<String>
            implements IShareCallback, IGameLiveCallback, IStartRecordListener, IStopRecordListener {
        public void onShareSuccess() { add("share ok"); }
        public void onShareFailed(int code, String msg) { add("share failed " + code); }
        public void onShareCancel() { add("share cancel"); }
        public void onLiveStart() { add("live"); }
        public void onLiveStop() { add("live stop"); }
        public void onLiveFailed(int code, String msg) { add("live failed " + code); }
        public void onStartSuccess() { add("recording"); }
        public void onStartFailed(int code, String msg) { add("record failed " + code); }
        public void onStopSuccess(String path) { add(path); }
        public void onStopFailed(int code, String msg) { add("stop failed " + code); }
    }

    /**
     * FileProvider keeps each authority's roots for the process; every Robolectric test has its own
     * data directory.
     */
    public static void clearFileProviderCache() throws Exception {
        // Reflection reaches the private static map and empties it so roots are worked out again
        // against this test's directory; for this reason setUp calls it before anything else.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        clearFileProviderCache();
        server = GameServerStandIn.start();
        game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        KwaiSdk.stopLive();
        KwaiSdk.removeShareListener();
        server.stop();
    }

    /**
     * Each file holds its own name as content, so a read-back can be compared with
     * name.getBytes().
     */
    private File file(String name) throws Exception {
        File file = new File(game.getFilesDir(), name);
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    /**
     * A bare PackageInfo with only the package name is enough for the shadow package manager to
     * report the app as installed.
     */
    private void installVideoApp(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(game.getPackageManager()).installPackage(app);
    }

    @Test
    public void shareReachesTheVideoApp() throws Exception {
        KwaiSdk.addShareListener(answers);
        // No video app is installed yet, so the share fails with ERROR_NO_APP; remove(0) drops
        // that entry so the later list check starts empty.
        KwaiSdk.shareMessage(game, "https://game.example/invite", "Join", "come play", new byte[]{1});
        assertEquals("share failed " + VideoAppShare.ERROR_NO_APP, answers.remove(0));

        installVideoApp("com.example.videolite");
        // The intent carries the link as EXTRA_TEXT and the third argument, "open2", as
        // targetOpenId, and it targets the installed package.
        KwaiSdk.shareMessage(game, "open1", "open2", "https://game.example/invite", "Join", "come play", null);
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.example.videolite", sent.getPackage());
        assertEquals("https://game.example/invite", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("open2", sent.getStringExtra("targetOpenId"));

        File video = file("clip.mp4");
        // The video's EXTRA_STREAM must equal the URI that getShareFileUri gives for the same
        // file.
        KwaiSdk.share(game, video, "my clip", "t1");
        assertEquals(KwaiSdk.getShareFileUri(game, video),
                shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        // missing.mp4 is never written, so this share answers ERROR_NO_FILE and starts no
        // activity; the next started activity is therefore the image share.
        KwaiSdk.shareVideoAICut(game, new File(game.getFilesDir(), "missing.mp4"), "", "t2");
        KwaiSdk.shareImg(game, file("shot.png"), "", "t3");
        assertEquals("image/*", shadowOf(game).getNextStartedActivity().getType());
        assertEquals(List.of("share ok", "share ok", "share failed " + VideoAppShare.ERROR_NO_FILE, "share ok"), answers);

        // After the listener is removed, shares still run but record nothing, so the count stays
        // at 4.
        KwaiSdk.removeShareListener();
        KwaiSdk.shareImg(game, file("shot2.png"), "", "t4");
        assertEquals(4, answers.size());
    }

    @Test
    public void shareFileUriIsReadableThroughTheFileProvider() throws Exception {
        Uri uri = KwaiSdk.getShareFileUri(game, file("clip.mp4"));
        assertEquals("content://" + game.getPackageName() + ".kwai.fileprovider/kwai_files/clip.mp4", uri.toString());
        assertArrayEquals("clip.mp4".getBytes(), game.getContentResolver().openInputStream(uri).readAllBytes());
    }

    @Test
    public void liveStartsAndStops() {
        // The second startLive while living fails with ERROR_LIVING without ending the first, so
        // stopLive still reports "live stop".
        KwaiSdk.startLive(game, true, answers);
        assertTrue(KwaiSdk.isLiving());
        KwaiSdk.startLive(game, false, answers);
        KwaiSdk.stopLive();
        assertFalse(KwaiSdk.isLiving());
        assertEquals(List.of("live", "live failed " + LiveService.ERROR_LIVING, "live stop"), answers);
    }

    @Test
    public void recordSavesAndShares() throws Exception {
        // Stopping before any start fails with ERROR_NOT_RECORDING, and a second start while
        // recording fails with ERROR_RECORDING.
        KwaiSdk.stopRecordAndSave(answers);
        KwaiSdk.startRecord(game, 2, answers);
        assertTrue(KwaiSdk.isRecording());
        KwaiSdk.startRecord(game, 2, answers);
        // idleFor advances the main looper clock: 300 ms recorded, then 1000 ms paused that is not
        // counted, then 200 ms more, giving the "ms=500" in the saved file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        KwaiSdk.pauseRecord();
        assertFalse(KwaiSdk.isRecording());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        KwaiSdk.resumeRecord();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        KwaiSdk.stopRecordAndSave(answers);
        assertFalse(KwaiSdk.isRecording());
        assertEquals(List.of("stop failed " + ScreenRecorder.ERROR_NOT_RECORDING, "recording",
                "record failed " + ScreenRecorder.ERROR_RECORDING), answers.subList(0, 3));
        // Index 3 holds the path passed to onStopSuccess.
        assertEquals("quality=2 ms=500", new String(Files.readAllBytes(new File(answers.get(3)).toPath())));

        installVideoApp("com.example.videoapp");
        // Index 4 is this start's "recording" and index 5 is the path from stopRecordAndShare,
        // whose URI must be the stream of the intent sent to the installed app.
        KwaiSdk.startRecord(game, 1, answers);
        KwaiSdk.stopRecordAndShare(answers);
        Intent shared = shadowOf(game).getNextStartedActivity();
        assertEquals("com.example.videoapp", shared.getPackage());
        assertEquals(KwaiSdk.getShareFileUri(game, new File(answers.get(5))), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void adsAnswerFromTheEmptyModule() {
        // None of these ad calls throws, and the getters return empty or zero values; even after
        // useTextureView(true), isUseTextureView stays false.
        KwaiSdk.registerPosition("reward", 1);
        KwaiSdk.setADPosition(1, new ADPosition(0, 0, 100, 50));
        KwaiSdk.enableHotStartSplash("ks");
        KwaiSdk.showAD(game, "reward", "scene", null);
        KwaiSdk.hideAD(1);
        KwaiSdk.setADDefaultChannel("ks");
        KwaiSdk.useTextureView(true);
        KwaiSdk.reportAdRewardComplete();
        assertTrue(KwaiSdk.getSupportChannel().isEmpty());
        assertEquals("", KwaiSdk.getADChannel());
        assertEquals("", KwaiSdk.getADChannelVersion());
        assertFalse(KwaiSdk.isUseTextureView());
        assertEquals(0, KwaiSdk.getCacheSuccessVideoSize(1));
        // These two InnerSdk calls are only checked for completing without an exception, one of
        // them with a null argument.
        InnerSdk.rewardVideoShow("ks");
        InnerSdk.adVideoShow(null);
    }
}
