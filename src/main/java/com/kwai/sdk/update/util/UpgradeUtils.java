/*
 * Helpers for the upgrade flow: checking and opening the settings of the system downloads
 * provider, validating a downloaded APK, and naming the APK file. isApkMatchingVersion reads the
 * archive's package info and accepts it only when its version code and package name match the
 * server info, its package equals the running app's, and its signing certificates equal the
 * installed app's. The checks run in that order, and the first mismatch logs and returns false.
 */
package com.kwai.sdk.update.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.Arrays;

import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.util.AppUtils;
import com.kwai.sdk.subbus.upgrade.VersionUpgradeInfo;

public class UpgradeUtils {

    /**
     * 判断系统下载管理器是否可用（未被禁用）
     */
    public static boolean isDownloadManagerEnabled(Context context) {
        // Any of the three disabled settings gives false, while default or enabled gives true. A
        // failed lookup, such as the provider package not being installed, also gives false.
        try {
            int state = context.getApplicationContext().getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
        } catch (Exception e) {
            Logger.debug("UpgradeUtils", " get download setting error", e);
        }
        return false;
    }

    /**
     * 跳转到系统下载器设置
     */
    public static void openDownloadSettings(Context context) {
        // Tries the provider's app-details page first, and if no activity handles it, falls back
        // to the general application list. NEW_TASK lets this start from a non-Activity context.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean isApkMatchingVersion(String downloadPath, VersionUpgradeInfo versionInfo) {
        final PackageInfo unInstallApkInfo = AppUtils.getApkPackageInfo(AppContextHolder.getContext(), downloadPath);
        Logger.debug("UpgradeUtils", "downloadPath : " + downloadPath);
        if (unInstallApkInfo == null) {
            Logger.error("UpgradeUtils", "unInstallApkInfo: null");
            return false;
        }

        String packageName = unInstallApkInfo.applicationInfo.packageName;
        String versionName = unInstallApkInfo.versionName;
        long versionCode = 0L;
        // API 28 and later expose the long version code; older levels read the int field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            versionCode = unInstallApkInfo.getLongVersionCode();
        } else {
            versionCode = unInstallApkInfo.versionCode;
        }

        Logger.debug("UpgradeUtils", " PackageInfo packageName: " + packageName);
        Logger.debug("UpgradeUtils", " PackageInfo versionName: " + versionName);
        Logger.debug("UpgradeUtils", " PackageInfo versionCode: " + versionCode);

        if (versionCode != versionInfo.getVersionCode()) {
            Logger.error("UpgradeUtils", " version is not match versionInfo with server and apk");
            return false;
        }

        if (!versionInfo.getPackageName().equals(packageName)) {
            Logger.error("UpgradeUtils", " package is not match versionInfo with server and apk");
            return false;
        }

        // The APK must carry the running app's own package name, so a server entry naming another
        // package is rejected even when it matches the archive.
        if (!AppContextHolder.getContext().getPackageName().equals(packageName)) {
            Logger.error("UpgradeUtils", " package is not match versionInfo with local and apk");
            return false;
        }

        if (!isSignatureMatching(AppContextHolder.getContext(), downloadPath)) {
            Logger.error("UpgradeUtils", " signature is not match with local and apk");
            return false;
        }
        return true;
    }

    /**
     * Both certificate arrays must be non-empty, and Arrays.equals needs the same certificates in
     * the same order. Any exception gives false.
     */
    private static boolean isSignatureMatching(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo apkInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo localInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (apkInfo == null || localInfo == null
                    || apkInfo.signatures == null || apkInfo.signatures.length == 0
                    || localInfo.signatures == null || localInfo.signatures.length == 0) {
                return false;
            }
            return Arrays.equals(apkInfo.signatures, localInfo.signatures);
        } catch (Exception e) {
            Logger.debug("UpgradeUtils", " get signature error", e);
        }
        return false;
    }

    public static String getApkFileName(VersionUpgradeInfo versionInfo) {
        // Builds appId_versionName_versionCode.apk; for example, app id 123 with version 2.1 and
        // code 21 gives 123_2.1_21.apk. The same upgrade info and app id always give the same
        // name.
        StringBuilder builder = new StringBuilder();
        builder.append(AppContextHolder.getAppId())
                .append("_")
                .append(versionInfo.getVersionName())
                .append("_")
                .append(versionInfo.getVersionCode())
                .append(".apk");
        return builder.toString();
    }
}
