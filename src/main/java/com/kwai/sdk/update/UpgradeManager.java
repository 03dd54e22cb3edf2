/*
 * Runs the upgrade flow across threads. checkUpgrade asks UpgradeApi, and onVersionInfo filters
 * the answer and queues UpgradeDialogView with any known status. download or downloadWithoutCheck
 * starts one background transfer, whose progress postStatus stores and broadcasts.
 * installDownloadedPackage then hands the finished file to the system installer. mVersionInfo,
 * mApkFile, mStatus and mDownloading are shared between these threads and are set inside
 * synchronized (this).
 */
package com.kwai.sdk.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.rx.RxEventBus;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.combus.util.AppUtils;
import com.kwai.sdk.combus.util.FileUriUtil;
import com.kwai.sdk.combus.util.NetworkUtils;
import com.kwai.sdk.combus.util.SDcardUtils;
import com.kwai.sdk.combus.util.SpUtils;
import com.kwai.sdk.combus.util.ToastUtils;
import com.kwai.sdk.combus.view.FrameViewContainer;
import com.kwai.sdk.init.annotation.ModuleProvider;
import com.kwai.sdk.subbus.upgrade.DownStatus;
import com.kwai.sdk.subbus.upgrade.IUpgrade;
import com.kwai.sdk.subbus.upgrade.VersionUpgradeInfo;
import com.kwai.sdk.update.ui.UpgradeDialogView;
import com.kwai.sdk.update.util.UpgradeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.functions.Consumer;

/**
 * The SDK's own upgrade module: asks the game server for a newer package, shows
 * UpgradeDialogView, downloads the package with DownStatus events and installs it with
 * UpgradeUtils.
 */
@ModuleProvider(interfaceClass = IUpgrade.class)
public class UpgradeManager implements IUpgrade {
    private static final String TAG = "UpgradeManager";
    private static final String SP_NAME = "kwai_upgrade";
    private static final String KEY_LAST_PROMPT = "last_prompt_time";

    /** 24 hours, until the game sets its own interval. */
    private static final long DEFAULT_CHECK_INTERVAL = 24L * 60 * 60 * 1000;

    /**
     * Volatile because setCheckUpgradeInterval may run on any thread while onVersionInfo reads the
     * value on the subscriber's thread.
     */
    private volatile long mCheckInterval = DEFAULT_CHECK_INTERVAL;

    /** The package being (or last) downloaded, its file and its last status. */
    private VersionUpgradeInfo mVersionInfo;
    private File mApkFile;
    /**
     * The last status passed to postStatus; a dialog opened later for the same version code starts
     * from it.
     */
    private DownStatus mStatus;
    /**
     * True from the start of downloadWithoutCheck until runDownload's finally block, so only one
     * transfer runs at a time.
     */
    private boolean mDownloading;

    public UpgradeManager() {
    }

    /**
     * An optional upgrade is shown at most once per interval; a forced one every time.
     */
    @Override
    public void checkUpgrade(boolean auto) {
        Context context = AppContextHolder.getContext();
        // Read once and captured, so the answer is compared against the same version that was sent
        // in the request.
        final long localVersion = getLocalVersionCode(context);
        Logger.debug(TAG, "checkUpgrade auto:" + auto + " local version:" + localVersion);
        KwaiHttp.ins().getService(UpgradeApi.class)
                .checkVersion(context.getPackageName(), localVersion)
                .compose(RxSchedulers.<VersionUpgradeInfo>applySchedulers())
                .subscribe(new Consumer<VersionUpgradeInfo>() {
                    @Override
                    public void accept(VersionUpgradeInfo info) throws Exception {
                        onVersionInfo(info, localVersion);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, "checkUpgrade error", throwable);
                    }
                });
    }

    private void onVersionInfo(VersionUpgradeInfo info, long localVersion) {
        // No answer, no download url, or a version code not above the local one means there is
        // nothing to show. With local 35, a server answer of 35 is ignored and 36 passes.
        if (info == null || TextUtils.isEmpty(info.getDownloadUrl()) || info.getVersionCode() <= localVersion) {
            Logger.debug(TAG, "no upgrade: " + info);
            return;
        }
        Context context = AppContextHolder.getContext();
        long now = System.currentTimeMillis();
        // 0 is the default when nothing has been stored, and it means no prompt has been recorded,
        // so the interval check below is skipped.
        long last = SpUtils.get(context, SP_NAME, KEY_LAST_PROMPT, 0L);
        // With the default 24 h interval and a prompt 10 h ago, an optional upgrade is skipped; a
        // forced one passes whatever the time.
        if (!info.isForceUpdate() && last != 0L && now - last < mCheckInterval) {
            Logger.debug(TAG, "upgrade prompted " + (now - last) + "ms ago, interval " + mCheckInterval);
            return;
        }
        // The time is saved before the dialog is queued, so forced prompts also restart the
        // interval for later optional ones.
        SpUtils.saveAsync(context, SP_NAME, KEY_LAST_PROMPT, now);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(UpgradeDialogView.KEY_UPGRADE_VERSION_INFO, info);
        synchronized (this) {
            // Progress is passed on only for the same version code, so a dialog for a newer
            // package never shows another package's download state.
            if (mVersionInfo != null && mVersionInfo.getVersionCode() == info.getVersionCode()) {
                bundle.putParcelable(UpgradeDialogView.KEY_UPGRADE_DOWNLOAD_STATUS, mStatus);
            }
        }
        ActivityTracker.getInstance().showPopup(new ActivityTracker.PopupTask() {
            @Override
            public void show(Activity activity) {
                FrameViewContainer.getCurrent().addFrame(activity, new UpgradeDialogView(activity, bundle));
            }
        });
    }

    @Override
    public void setCheckUpgradeInterval(long interval) {
        Logger.debug(TAG, "setCheckUpgradeInterval " + interval);
        mCheckInterval = interval;
    }

    @Override
    public void download(VersionUpgradeInfo versionUpgradeInfo) {
        Context context = AppContextHolder.getContext();
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast(context, "请先打开网络");
            return;
        }
        // The server's apk size is compared with the free bytes before anything is written.
        if (SDcardUtils.getSDCardAvailableBytes() < versionUpgradeInfo.getApkSize()) {
            ToastUtils.showToast(context, "内部存储不足，请清理后下载");
            return;
        }
        downloadWithoutCheck(versionUpgradeInfo);
    }

    @Override
    public void downloadWithoutCheck(final VersionUpgradeInfo versionUpgradeInfo) {
        synchronized (this) {
            // A second request while one is running is dropped, and the first request's info and
            // file are kept.
            if (mDownloading) {
                Logger.debug(TAG, "already downloading " + mVersionInfo);
                return;
            }
            mDownloading = true;
            mVersionInfo = versionUpgradeInfo;
            // The fields change under the lock before the worker starts, so
            // installDownloadedPackage and a new dialog already see the new version.
            mApkFile = new File(getDownloadDir(AppContextHolder.getContext()),
                    UpgradeUtils.getApkFileName(versionUpgradeInfo));
        }
        final File file = mApkFile;
        AppUtils.executeAsync(new Runnable() {
            @Override
            public void run() {
                runDownload(versionUpgradeInfo, file);
            }
        });
    }

    /**
     * Posts 2 while bytes arrive (once per percent), then 8; a broken transfer posts 4 (waiting for
     * network) when the network is gone, else 16. The file starts from zero each time.
     */
    private void runDownload(VersionUpgradeInfo info, File file) {
        // Starts as the server's apk size and is replaced by the response's Content-Length when
        // that is positive; it stays the denominator for progress.
        long total = info.getApkSize();
        long done = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(info.getDownloadUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any answer other than 200 is thrown into the IOException branch and handled like a
            // broken transfer.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("download answered " + connection.getResponseCode());
            }
            if (connection.getContentLengthLong() > 0) {
                total = connection.getContentLengthLong();
            }
            postStatus(new DownStatus(DownStatus.STATE_DOWNLOADING, total, 0, 0));
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                long lastPercent = 0;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Posts only when the whole percent changes. With a total of 1,000,000, two
                    // full 8192-byte reads give 16384 bytes, which is 1 %, and the next post waits
                    // for 2 %. A total of 0 or less posts no progress, only the start and end
                    // statuses.
                    if (total > 0 && done * 100 / total != lastPercent) {
                        lastPercent = done * 100 / total;
                        postStatus(new DownStatus(DownStatus.STATE_DOWNLOADING, total, done, 0));
                    }
                }
            }
            // Posted after try-with-resources has closed both streams, so the file is complete on
            // disk when success is broadcast.
            postStatus(new DownStatus(DownStatus.STATE_SUCCESSFUL, total, done, 0));
        } catch (IOException e) {
            Logger.error(TAG, "download failed", e);
            // The partial file is removed, so a later install finds no file, and the reported done
            // count is 0.
            file.delete();
            if (!NetworkUtils.isNetworkConnected()) {
                postStatus(new DownStatus(DownStatus.STATE_PAUSED, total, 0, DownStatus.REASON_WAITING_FOR_NETWORK));
            } else {
                postStatus(new DownStatus(DownStatus.STATE_FAILED, total, 0, 0));
            }
        } finally {
            synchronized (this) {
                // Cleared on every path, including unchecked exceptions, so a new download can
                // start after a failure.
                mDownloading = false;
            }
        }
    }

    private void postStatus(DownStatus status) {
        synchronized (this) {
            // Stored before the bus post, so a dialog built after any post gets a status at least
            // this recent.
            mStatus = status;
        }
        RxEventBus.INSTANCE.post(status);
    }

    /**
     * Opens the system installer on the downloaded file once UpgradeUtils accepts it; a file that
     * does not match is deleted and the download reported failed, so the dialog offers a retry.
     */
    @Override
    public void installDownloadedPackage() {
        VersionUpgradeInfo info;
        File file;
        synchronized (this) {
            info = mVersionInfo;
            file = mApkFile;
        }
        Context context = AppContextHolder.getContext();
        if (info == null || file == null || !file.exists()) {
            Logger.error(TAG, "no downloaded package");
            ToastUtils.showToast(context, "请先下载新版本");
            return;
        }
        if (!UpgradeUtils.isApkMatchingVersion(file.getPath(), info)) {
            ToastUtils.showToast(context, "安装包校验失败，请重新下载");
            file.delete();
            postStatus(new DownStatus(DownStatus.STATE_FAILED, info.getApkSize(), 0, 0));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FileUriUtil supplies the Uri handed to the installer. READ_URI_PERMISSION lets the
        // installer open it, and NEW_TASK is needed because the application context is not an
        // Activity.
        intent.setDataAndType(FileUriUtil.getUriForFile(context, file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    private static File getDownloadDir(Context context) {
        // getExternalFilesDir can return null when shared storage is unavailable; the internal
        // files dir is used then.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    private static long getLocalVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Android P added the long version code; earlier versions read the int field. Any
            // failure returns 0, so every server version above 0 counts as newer.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (Exception e) {
            Logger.error(TAG, "local version", e);
            return 0;
        }
    }
}
