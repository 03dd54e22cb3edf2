/*
 * Handles the result intent that an external app delivers to the OAuth callback activity and
 * forwards it to the pending OauthRequest.currentRequest. handlerIntent drops bad arguments first.
 * It then finishes at once if no request is pending. Next it checks the calling package and,
 * failing that, the referrer against two fixed package names; a mismatch aborts the request with
 * -1. Only the kwai.login and kwai.live commands are forwarded: response error code 1 passes the
 * response code string to notifySuccess, and any other value goes to abort. Every path past the
 * argument check finishes the activity.
 */
package com.kwai.sdk.subbus.account.login.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.kwai.component.activity.HandleOAuthCallbackActivity;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.subbus.account.login.oauth.OauthRequest;

import java.lang.reflect.Field;

/**
 * handler result from app
 */
public class OAuthCallbackHandler implements HandleOAuthCallbackActivity.OAuthCallback {
    /**
     * 判断调用者包名是否是可信应用
     */
    private boolean isCallerKuaishouApp(Activity activity) {
        // getCallingPackage is only set when the activity was started for a result; otherwise it
        // is null, neither name matches, and the referrer check decides.
        String callingPkg = activity.getCallingPackage();
        Logger.info("OAuthCallbackAct", "activity.getCallingPackage() " + callingPkg);
        return "com.example.videoapp".equals(callingPkg) || "com.example.videolite".equals(callingPkg);
    }

    /**
     * 判断来源（mReferrer 或 getReferrer）是否是可信应用
     */
    private boolean isReferrerKuaishouApp(Activity activity) {
        try {
            // Reads the platform's private mReferrer field by reflection. Any failure is logged
            // and falls through to the getReferrer check below, as does a package name that
            // matches neither entry.
            Field refer = Class.forName("android.app.Activity").getDeclaredField("mReferrer");
            refer.setAccessible(true);
            String packageName = (String) refer.get(activity);
            Logger.debug("OAuthCallbackAct", "referField package name is " + packageName);
            if ("com.example.videoapp".equals(packageName)) {
                return true;
            } else if ("com.example.videolite".equals(packageName)) {
                return true;
            }
        } catch (NoSuchFieldException e) {
            Logger.info("OAuthCallbackAct", "NoSuchFieldException e : " + e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.info("OAuthCallbackAct", "IllegalAccessException e : " + e.getMessage());
        } catch (ClassNotFoundException e) {
            Logger.info("OAuthCallbackAct", "ClassNotFoundException e : " + e.getMessage());
        } catch (Exception e) {
            Logger.info("OAuthCallbackAct", "Exception e : " + e.getMessage());
        }
        // Activity.getReferrer exists from API 22, so on older devices a failed or non-matching
        // reflection read ends in rejection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent launchIntent = activity.getIntent();
            // getReferrer returns EXTRA_REFERRER or EXTRA_REFERRER_NAME from the launching intent
            // ahead of the platform's own value, so when either extra is present the result is
            // rejected rather than consulted.
            if (launchIntent != null && (launchIntent.hasExtra(Intent.EXTRA_REFERRER)
                    || launchIntent.hasExtra(Intent.EXTRA_REFERRER_NAME))) {
                Logger.info("OAuthCallbackAct", "referrer supplied by intent extras is ignored");
                return false;
            }
            Uri referrer = activity.getReferrer();
            if (referrer != null) {
                String authority = referrer.getAuthority();
                Logger.info("OAuthCallbackAct", "activity.getReferrer().getAuthority()" + referrer.getAuthority());
                return "com.example.videoapp".equals(authority) || "com.example.videolite".equals(authority);
            }
        }
        return false;
    }


    @Override
    public void handlerIntent(Activity activity, Intent intent) {
        if (activity == null || activity.isFinishing() || intent == null) {
            Logger.info("OAuthCallbackAct", " handlerIntent param error " + activity + " " + intent);
            return;
        }

        if (OauthRequest.currentRequest == null) {
            Logger.info("OAuthCallbackAct", " sGameOauthRequest == null");
            activity.finish();
            return;
        }

        // The referrer check runs only when the calling package does not match. finish is called
        // before abort(-1), so the activity closes even if abort throws.
        if (!isCallerKuaishouApp(activity) && !isReferrerKuaishouApp(activity)) {
            activity.finish();
            OauthRequest.currentRequest.abort(-1);
            return;
        }

        try {
            // Any other command, or no command, skips this block; the activity finishes without
            // notifying the request.
            if ("kwai.login".equals(intent.getStringExtra("kwai_command")) || "kwai.live".equals(intent.getStringExtra("kwai_command"))) {
                Bundle bundle = intent.getExtras();
                // A missing response code reads as an empty string and a missing error code as 0,
                // so an intent without them is aborted with error code 0.
                String response_data = bundle.getString("kwai_response_code", "");
                int errorCode = bundle.getInt("kwai_response_error_code", 0);
                Logger.info("OAuthCallbackAct", " errorCode : " + errorCode);
                Logger.info("OAuthCallbackAct", " bundle : " + bundle);
                if (errorCode == 1) {
                    OauthRequest.currentRequest.notifySuccess(response_data);
                } else {
                    OauthRequest.currentRequest.abort(errorCode);
                }
            }
        } catch (Throwable e) {
            // The activity is still finished below.
            activity.setResult(Activity.RESULT_CANCELED);
        }
        activity.finish();
    }
}
