/*
 * Click handler that finishes the Activity hosting the clicked view, when its context is one, then
 * posts SwitchAccountTask to the main looper so it runs after this click returns.
 */
package com.kwai.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.kwai.sdk.combus.log.Logger;

/**
 * The "switch account" row of the account management: closes the user center and then asks the
 * game, through KwaiSdkCallback.switchAccount, to switch the account.
 */
class SwitchAccountClickListener implements View.OnClickListener {

    private static final String TAG = "SwitchAccountClick";

    @Override
    public void onClick(View view) {
        Logger.info(TAG, " switch account");
        Context context = view.getContext();
        // A view whose context is not an Activity, such as a wrapped context, finishes nothing,
        // but the task is still posted.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        // Posted so the game is called after the user center has started closing.
        new Handler(Looper.getMainLooper()).post(new UserCenterLandWebViewWrapper.SwitchAccountTask());
    }
}
