/*
 * Shows an upgrade dialog that runs a package download and shows its progress. The constructor
 * reads the upgrade info and an optional last download status from the bundle, and subscribes this
 * view to DownStatus events on the main thread. attachActivity inflates the layout through
 * initView, which replays the stored status through accept. accept changes the progress bar,
 * positive button and retry button for each state, and stores the state as the positive button's
 * tag. onClick reads that tag to choose between starting or resuming the download through the
 * IUpgrade plugin and installing the package. finish ends the subscription, and statistics events
 * are reported on show, on clicks, on failure and on completion.
 */
package com.kwai.sdk.update.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.PluginManager;
import com.kwai.sdk.combus.rx.RxEventBus;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.stat.AccountStatistics;
import com.kwai.sdk.combus.util.DialogUtil;
import com.kwai.sdk.combus.util.NetworkUtils;
import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.combus.util.SDcardUtils;
import com.kwai.sdk.combus.util.ToastUtils;
import com.kwai.sdk.combus.view.FrameView;
import com.kwai.sdk.subbus.upgrade.DownStatus;
import com.kwai.sdk.subbus.upgrade.IUpgrade;
import com.kwai.sdk.subbus.upgrade.VersionUpgradeInfo;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class UpgradeDialogView extends FrameView implements Consumer<DownStatus>, View.OnClickListener {
    private static final String TAG = "UpgradeDialogView";
    public static final String KEY_UPGRADE_VERSION_INFO = "key_upgrade_version_info";
    public static final String KEY_UPGRADE_DOWNLOAD_STATUS = "key_upgrade_is_downloaded";

    private View mRootView;
    private TextView messageTV;
    private TextView retryBtn;
    private TextView mProgressTv;
    private View mSplitView;
    /**
     * Last known download state, taken from the bundle. When the bundle has none, it is an idle
     * status whose total is the APK size, or 0 without upgrade info. initView passes it to accept
     * so the dialog opens in the matching layout.
     */
    private DownStatus downloadStatus;

    private final VersionUpgradeInfo mVersionUpgradeInfo;
    private CompositeDisposable mDisposables;
    private ProgressBar mProgressBar;
    private TextView positiveTv;
    /**
     * Bytes still to fetch, which download() compares against free storage. It is set to the full
     * APK size on first layout and on failure, and lowered by each non-failure event.
     */
    private long leftBytes = 0;

    public UpgradeDialogView(Activity activity, Bundle bundle) {
        super(activity, bundle);

        mVersionUpgradeInfo = bundle.getParcelable(KEY_UPGRADE_VERSION_INFO);
        if (mVersionUpgradeInfo == null) {
            Logger.debug(TAG, "mVersionUpgradeInfo : is a null ");
            finish();
        }
        Logger.debug(TAG, "mVersionUpgradeInfo : " + mVersionUpgradeInfo);
        downloadStatus = bundle.getParcelable(KEY_UPGRADE_DOWNLOAD_STATUS);
        if (downloadStatus == null) {
            downloadStatus = new DownStatus(DownStatus.STATE_IDLE,
                    mVersionUpgradeInfo == null ? 0 : mVersionUpgradeInfo.getApkSize(), 0, 0);
        }

        // The subscription delivers on the main thread, so accept may touch views directly. It is
        // kept in the composite so finish can dispose it.
        mDisposables = new CompositeDisposable();
        if (mDisposables.size() == 0) {
            mDisposables.add(RxEventBus.INSTANCE.toObservable(DownStatus.class, RxEventBus.THREAD_MAIN)
                    .subscribe(this));
        }
    }

    /**
     * Inflates the layout and binds widgets by resource name. It needs mActivity to be set, which
     * attachActivity does just before calling it.
     */
    private void initView() {
        mRootView = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity,
                "kwai_downloading_dialog"), null);

        messageTV = mRootView.findViewById(ResourceUtil.getId(mActivity, "tv_dialog_message"));
        messageTV.setText(mVersionUpgradeInfo.getDescription());

        positiveTv = mRootView.findViewById(ResourceUtil.getId(mActivity, "positive_btn"));
        retryBtn = mRootView.findViewById(ResourceUtil.getId(mActivity, "retry_btn"));
        mProgressTv = mRootView.findViewById(ResourceUtil.getId(mActivity, "tx_progress"));
        View icon_close = mRootView.findViewById(ResourceUtil.getId(mActivity, "icon_close"));
        mProgressBar = mRootView.findViewById(ResourceUtil.getId(mActivity, "progress_bar"));

        mProgressBar.setProgress(0);
        mSplitView = mRootView.findViewById(ResourceUtil.getId(mActivity, "view_split"));
        mProgressTv.setText("0% (0MB/" + SDcardUtils.getMbNumber(mVersionUpgradeInfo.getApkSize())
                + ")");

        // A forced update hides the close icon, and onBackPressed also refuses to delegate, so the
        // dialog cannot simply be dismissed.
        if (mVersionUpgradeInfo.isForceUpdate()) {
            icon_close.setVisibility(View.GONE);
            positiveTv.setBackgroundResource(ResourceUtil.getDrawableId(getActivity(),
                    "common_dialog_btn_bg_normal"));
        }

        positiveTv.setOnClickListener(this);
        retryBtn.setOnClickListener(this);
        leftBytes = mVersionUpgradeInfo.getApkSize();

        icon_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountStatistics.reportEvent("allin_sdk_update_cancel_click");
                finish();
            }
        });

        // Replaying the stored status sets the initial layout and the positive button's tag. An
        // exception from accept is only printed, so the view is still returned.
        try {
            accept(downloadStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarded so that repeated finish calls do not dispose twice.
     */
    private void disposed() {
        if (mDisposables != null && !mDisposables.isDisposed()) {
            mDisposables.dispose();
        }
    }

    /**
     * Checks run in order: network connected, then free storage of at least leftBytes, then Wi-Fi.
     * Failing either of the first two shows a toast and returns. On mobile data, the layout change
     * and the plugin call happen only after the user confirms the dialog. tag is the state the
     * click came from; for FAILED, the progress display is first reset to 0%.
     */
    private void download(final int tag) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast(AppContextHolder.getContext(), "请先打开网络");
            return;
        }

        if (SDcardUtils.getSDCardAvailableBytes() < leftBytes) {
            ToastUtils.showToast(AppContextHolder.getContext(), "内部存储不足，请清理后下载");
            return;
        }

        if (!NetworkUtils.isWifiConnected()) {
            // 非WiFi环境下先提示流量消耗，确认后再下载
            DialogUtil.showConfirmDialog("下载提示",
                    "当前处于非WiFi环境，本次更新需要" + SDcardUtils.getMbNumber(mVersionUpgradeInfo.getApkSize()) + "资源，是否继续下载",
                    "继续下载", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tag == DownStatus.STATE_FAILED) {
                                mProgressBar.setProgress(0);
                                mProgressTv.setText("0% (0MB/" + SDcardUtils.getMbNumber(mVersionUpgradeInfo.getApkSize())
                                        + ")");
                            }
                            mProgressBar.setVisibility(View.VISIBLE);
                            mSplitView.setVisibility(View.GONE);
                            positiveTv.setVisibility(View.GONE);
                            mProgressTv.setVisibility(View.VISIBLE);
                            PluginManager.getPlugin(IUpgrade.class).downloadWithoutCheck(mVersionUpgradeInfo);
                        }
                    });

        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            if (tag == DownStatus.STATE_FAILED) {
                mProgressBar.setProgress(0);
                mProgressTv.setText("0% (0MB/" + SDcardUtils.getMbNumber(mVersionUpgradeInfo.getApkSize())
                        + ")");
            }
            mSplitView.setVisibility(View.GONE);
            positiveTv.setVisibility(View.GONE);
            mProgressTv.setVisibility(View.VISIBLE);
            PluginManager.getPlugin(IUpgrade.class).downloadWithoutCheck(mVersionUpgradeInfo);
            messageTV.setText("正在下载中");
        }
    }

    @Override
    public void finish() {
        // The subscription is ended before closing so no later events reach this view's widgets.
        disposed();
        super.finish();
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // Stores the activity that initView uses for inflation and resource lookups.
        mActivity = activity;
        initView();


        Map<String, String> params = new HashMap<>();
        // Forced updates are reported as type "0", optional ones as "1".
        params.put("type", mVersionUpgradeInfo.isForceUpdate() ? "0" : "1");
        AccountStatistics.reportEventWithParams("allin_sdk_update_show", params);
    }

    @Override
    public boolean onBackPressed() {
        // For a forced update it returns false instead of using the base back handling.
        if (mVersionUpgradeInfo.isForceUpdate()) {
            return false;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View getView() {
        return mRootView;
    }

    @Override
    public void accept(DownStatus event) throws Exception {
        Logger.debug(TAG, " event : " + event);

        // The tag holds the latest state and onClick reads it for both buttons. retryBtn is made
        // visible only in the FAILED branch, so a retry click acts as FAILED.
        positiveTv.setTag(event.getState());
        switch (event.getState()) {
            // Covers idle and any state not listed: the progress widgets are hidden and the
            // positive button offers to start the download.
            default:
                mProgressBar.setVisibility(View.GONE);
                mSplitView.setVisibility(View.VISIBLE);
                positiveTv.setVisibility(View.VISIBLE);
                retryBtn.setVisibility(View.GONE);
                mProgressTv.setVisibility(View.GONE);
                positiveTv.setText("前往下载");
                break;
            case DownStatus.STATE_DOWNLOADING:
                positiveTv.setEnabled(true);
                messageTV.setText("正在下载中");
                mProgressBar.setVisibility(View.VISIBLE);
                mSplitView.setVisibility(View.GONE);
                positiveTv.setVisibility(View.GONE);
                retryBtn.setVisibility(View.GONE);
                mProgressTv.setVisibility(View.VISIBLE);
                break;
            case DownStatus.STATE_PAUSED:
                Logger.debug(TAG, "pause reason :" + event.getReason());
                switch (event.getReason()) {
                    case DownStatus.REASON_WAITING_FOR_NETWORK:
                        Logger.debug(TAG, "等待网络");
                        messageTV.setText("请打开网络");
                        // Only the waiting-for-network reason disables the positive button; the
                        // DOWNLOADING case enables it again.
                        positiveTv.setEnabled(false);
                        break;
                    case DownStatus.REASON_WAITING_TO_RETRY:
                        Logger.debug(TAG, "准备重试");
                        messageTV.setText("游戏下载暂停，请点击继续下载");
                        break;
                    case DownStatus.REASON_QUEUED_FOR_WIFI:
                        Logger.debug(TAG, "等待wifi");
                        messageTV.setText("请打开wifi");
                        break;
                    default:
                        Logger.debug(TAG, "未知原因暂停");
                        messageTV.setText("游戏下载暂停，请点击继续下载");
                        break;
                }

                mProgressBar.setVisibility(View.GONE);
                mSplitView.setVisibility(View.VISIBLE);
                positiveTv.setVisibility(View.VISIBLE);
                retryBtn.setVisibility(View.GONE);
                mProgressTv.setVisibility(View.GONE);
                positiveTv.setText("继续下载");
                break;
            // Resets the bar, the text and leftBytes to a fresh start and shows the retry button
            // instead of the positive one.
            case DownStatus.STATE_FAILED:
                mProgressBar.setProgress(0);
                messageTV.setText("下载失败");
                mProgressTv.setText("0% (0MB/" + SDcardUtils.getMbNumber(mVersionUpgradeInfo.getApkSize())
                        + ")");
                mProgressBar.setVisibility(View.GONE);
                mSplitView.setVisibility(View.VISIBLE);
                retryBtn.setVisibility(View.VISIBLE);
                positiveTv.setVisibility(View.GONE);
                mProgressTv.setVisibility(View.GONE);
                leftBytes = mVersionUpgradeInfo.getApkSize();
                AccountStatistics.reportEvent("allin_sdk_update_download_failure");
                // 失败时进度已重置，不再按事件刷新进度
                return;
            // The positive button becomes install, and onClick sends its SUCCESSFUL tag to
            // installDownloadedPackage.
            case DownStatus.STATE_SUCCESSFUL:
                ToastUtils.showToast(getActivity(), " 下载成功");
                Logger.error(TAG, " 下载成功 : " + Thread.currentThread().getName());
                positiveTv.setText("立即安装");
                mProgressBar.setProgress(100);
                messageTV.setText("新版本已下载，请安装");

                mProgressBar.setVisibility(View.GONE);
                mSplitView.setVisibility(View.VISIBLE);
                positiveTv.setVisibility(View.VISIBLE);
                retryBtn.setVisibility(View.GONE);
                mProgressTv.setVisibility(View.GONE);
                AccountStatistics.reportEvent("allin_sdk_update_download_complete");

                AccountStatistics.reportEvent("allin_sdk_update_install_show");
                break;
        }

        // A zero or unknown (-1) total is replaced with the APK size so that the division below has
        // a positive divisor.
        if (event.getTotalLength() <= 0) {
            event.setTotalLength(mVersionUpgradeInfo.getApkSize());
        }
        // Example: 31,457,280 of 125,829,120 bytes gives 3,145,728,000 / 125,829,120 = 25, so the
        // bar shows 25.
        int progress = (int) (event.getDownloadLength() * 100 / event.getTotalLength());
        String downloadProgress = SDcardUtils.getMbNumber(event.getDownloadLength());

        String totalProgress = SDcardUtils
                .getMbNumber(event.getTotalLength() == -1 ?
                        mVersionUpgradeInfo.getApkSize() : event.getTotalLength());
        // Continuing the example, leftBytes becomes 125,829,120 − 31,457,280 = 94,371,840 if the
        // APK size equals the total, and that is the amount download() checks against free
        // storage.
        leftBytes = mVersionUpgradeInfo.getApkSize() - event.getDownloadLength();
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
        if (mProgressTv != null) {
            mProgressTv.setText(progress + "% (" + downloadProgress + "/" + totalProgress + ")");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the positive and retry buttons reach here; the close icon has its own listener.
        if (v == positiveTv || v == retryBtn) {
            int tag = (int) positiveTv.getTag();
            // PAUSED and FAILED resume, IDLE starts, SUCCESSFUL installs, and any other state such
            // as DOWNLOADING also calls download().
            switch (tag) {
                case DownStatus.STATE_PAUSED:
                case DownStatus.STATE_FAILED:
                    AccountStatistics.reportEvent("allin_sdk_update_download_continue");
                    download(tag);
                    break;
                case DownStatus.STATE_IDLE:
                    AccountStatistics.reportEvent("allin_sdk_update_download");
                    download(tag);
                    break;
                case DownStatus.STATE_SUCCESSFUL:
                    AccountStatistics.reportEvent("allin_sdk_update_install_click");
                    PluginManager.getPlugin(IUpgrade.class).installDownloadedPackage();
                    break;
                default:
                    download(tag);
                    break;
            }

        }
    }
}
