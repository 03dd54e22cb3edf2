/*
 * Tells whether the video apps are installed and which of their authorisation schemes reach an
 * activity. Installation is checked by package name through AppUtils. getOauthScheme asks the
 * package manager whether each app has an activity for its scheme, so an app can be installed yet
 * not usable for authorisation.
 */
package com.kwai.sdk.subbus.account.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.util.AppUtils;

/**
 * What the SDK knows of the video app: installed or not, OAuth enabled, and its two schemes
 * (the main app's first, the lite app's second).
 */
public class KwaiAppHelper {

    public static final String APP_PACKAGE = "com.example.videoapp";
    public static final String LITE_PACKAGE = "com.example.videolite";
    static final String APP_SCHEME = "videoapp://oauth/authorize";
    static final String LITE_SCHEME = "videolite://oauth/authorize";

    /**
     * True when an installed app answers its authorisation scheme.
     */
    public static boolean isOauthEnabled() {
        Pair<String, String> schemes = getOauthScheme();
        return !TextUtils.isEmpty(schemes.first) || !TextUtils.isEmpty(schemes.second);
    }

    public static boolean isKwaiAppInstalled(Context context) {
        // True when either package is installed, whether or not it answers its scheme.
        return AppUtils.isAppInstalled(context, APP_PACKAGE) || AppUtils.isAppInstalled(context, LITE_PACKAGE);
    }

    /**
     * Each scheme is "" when its app does not answer it.
     */
    public static Pair<String, String> getOauthScheme() {
        Context context = AppContextHolder.getContext();
        // The pair is built again on every call, so the answer follows apps installed or removed
        // while the process runs.
        return new Pair<>(answers(context, APP_PACKAGE, APP_SCHEME) ? APP_SCHEME : "",
                answers(context, LITE_PACKAGE, LITE_SCHEME) ? LITE_SCHEME : "");
    }

    private static boolean answers(Context context, String packageName, String scheme) {
        // setPackage limits the query to that one app, so another app that handles the same scheme
        // does not count.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)).setPackage(packageName);
        // Without a held context the answer is false, so both schemes come back empty and
        // isOauthEnabled returns false.
        return context != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
