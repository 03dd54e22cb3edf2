package com.kwai.sdk.update;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.init.annotation.ModuleProvider;
import com.kwai.sdk.subbus.upgrade.IUpgrade;
import com.kwai.sdk.subbus.upgrade.VersionUpgradeInfo;

/**
 * The SDK's own upgrade module: asks the game server for a newer package, shows
 * UpgradeDialogView, downloads the package with DownStatus events and installs it with
 * UpgradeUtils.
 */
@ModuleProvider(interfaceClass = IUpgrade.class)
public class UpgradeManager implements IUpgrade {
    private static final String TAG = "UpgradeManager";

    /** 24 hours, until the game sets its own interval. */
    private static final long DEFAULT_CHECK_INTERVAL = 24L * 60 * 60 * 1000;

    private volatile long mCheckInterval = DEFAULT_CHECK_INTERVAL;

    public UpgradeManager() {
    }

    @Override
    public void checkUpgrade(boolean auto) {
        throw new UnsupportedOperationException("issue 14");
    }

    @Override
    public void setCheckUpgradeInterval(long interval) {
        Logger.debug(TAG, "setCheckUpgradeInterval " + interval);
        mCheckInterval = interval;
    }

    @Override
    public void download(VersionUpgradeInfo versionUpgradeInfo) {
        throw new UnsupportedOperationException("issue 14");
    }

    @Override
    public void downloadWithoutCheck(VersionUpgradeInfo versionUpgradeInfo) {
        throw new UnsupportedOperationException("issue 14");
    }

    @Override
    public void installDownloadedPackage() {
        throw new UnsupportedOperationException("issue 14");
    }
}
