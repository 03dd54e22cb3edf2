/*
 * Reads the game app's version name and its publish-market meta-data through AppContextHolder's
 * context. Each method returns "" when there is no context yet, when the value is missing, or when
 * the package lookup fails.
 */
package com.kwai.sdk.combus.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.kwai.sdk.combus.AppContextHolder;

/**
 * The game app's version and the market its build was published to. The market is the
 * application meta-data {@link #META_PUBLISH_APP_MARKET}; "" when not set.
 */
public class ChannelUtil {

    public static final String META_PUBLISH_APP_MARKET = "KWAI_PUBLISH_APP_MARKET";

    /**
     * "" before init or when the package cannot be read.
     */
    public static String getAppVersionName() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return "";
        }
        try {
            // Flags 0 are enough, since only versionName is read.
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest does not declare one.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPublishAppMarket() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application has no meta-data at all.
            if (info.metaData == null) {
                return "";
            }
            // get is used instead of getString because a meta-data value made only of digits, such
            // as "360", is stored as an int. String.valueOf turns it back into "360".
            Object market = info.metaData.get(META_PUBLISH_APP_MARKET);
            return market == null ? "" : String.valueOf(market);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
