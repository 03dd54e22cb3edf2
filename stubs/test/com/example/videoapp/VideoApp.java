/*
 * Stand-in for the video app (com.example.videoapp, or its lite app com.example.videolite) that
 * authorises games: install() puts it into Robolectric's package manager with an Activity that
 * answers its authorisation scheme; authorize() answers the SDK's request with a code that the
 * game-server stand-in issued for the requesting app id to the app's logged-in user.
 */
package com.example.videoapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.kwai.sdk.server.AccountRoutes;

import org.robolectric.shadows.ShadowPackageManager;

public class VideoApp {

    public static final String PACKAGE = "com.example.videoapp";
    public static final String SCHEME = "videoapp";

    private final AccountRoutes server;
    private final String userId;

    /** The app with its user logged in. */
    public VideoApp(AccountRoutes server, String userId) {
        this.server = server;
        this.userId = userId;
    }

    /** Installs the app under the package name, answering ACTION_VIEW of the scheme. */
    public static void install(Context context, String packageName, String scheme) {
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        packageManager.installPackage(info);
        ComponentName activity = new ComponentName(packageName, packageName + ".OAuthActivity");
        packageManager.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packageManager.addIntentFilterForActivity(activity, filter);
    }

    /** The user agrees: the answer to the request, sent to the requesting package's callback. */
    public Intent authorize(Intent request) {
        String code = server.issueCode(request.getStringExtra("kwai_request_app_id"), userId,
                request.getStringExtra("kwai_request_scope"));
        return new Intent()
                .setClassName(request.getStringExtra("kwai_request_calling_package"),
                        "com.kwai.component.activity.HandleOAuthCallbackActivity")
                .putExtra("kwai_command", request.getStringExtra("kwai_command"))
                .putExtra("kwai_state", request.getStringExtra("kwai_state"))
                .putExtra("kwai_response_code", code)
                .putExtra("kwai_response_error_code", 1);
    }
}
