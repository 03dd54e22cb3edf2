/*
 * Contract for the self-upgrade plug-in: checkUpgrade asks for the newest version, download
 * fetches the package a VersionUpgradeInfo describes, and installDownloadedPackage installs what a
 * finished download left. The calls therefore go check, then download, then install. EMPTY
 * performs none of them and only logs.
 */
package com.kwai.sdk.subbus.upgrade;

import com.kwai.sdk.combus.log.Logger;

/**
 * Self-upgrade plug-in: checks the game server for a newer package, downloads and installs it.
 */
public interface IUpgrade {
    /**
     * @param auto true for the delayed check after init, false when the game asks for it
     */
    void checkUpgrade(boolean auto);

    /**
     * @param interval shortest time between two upgrade prompts, in milliseconds
     */
    void setCheckUpgradeInterval(long interval);

    /**
     * Unlike downloadWithoutCheck, this path runs the storage and network checks first.
     */
    void download(VersionUpgradeInfo versionUpgradeInfo);

    /** Downloads without the storage and network checks; the caller has made them. */
    void downloadWithoutCheck(VersionUpgradeInfo versionUpgradeInfo);

    /**
     * Takes no argument, so it acts on the package the last download left behind.
     */
    void installDownloadedPackage();

    /**
     * Every call here only logs.
     */
    IUpgrade EMPTY = new IUpgrade() {
        @Override
        public void checkUpgrade(boolean auto) {
            Logger.log("IUpgrade", "checkUpgrade() empty impl");
        }

        @Override
        public void setCheckUpgradeInterval(long interval) {
            Logger.log("IUpgrade", "setCheckUpgradeInterval() empty impl");
        }

        @Override
        public void download(VersionUpgradeInfo versionUpgradeInfo) {
            Logger.log("IUpgrade", "download() empty impl");
        }

        @Override
        public void downloadWithoutCheck(VersionUpgradeInfo versionUpgradeInfo) {
            Logger.log("IUpgrade", "downloadWithoutCheck() empty impl");
        }

        @Override
        public void installDownloadedPackage() {
            Logger.log("IUpgrade", "installDownloadedPackage() empty impl");
        }
    };
}
