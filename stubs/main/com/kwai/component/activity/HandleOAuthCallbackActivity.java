/*
 * Stand-in for the host library's OAuth callback Activity: the video app answers an
 * authorisation by starting this Activity, which hands the intent to the callback the SDK set.
 */
package com.kwai.component.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HandleOAuthCallbackActivity extends Activity {

    public interface OAuthCallback {
        void handlerIntent(Activity activity, Intent intent);
    }

    private static volatile OAuthCallback sCallback;

    public static void setOAuthCallback(OAuthCallback callback) {
        sCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        OAuthCallback callback = sCallback;
        if (callback == null) {
            finish();
            return;
        }
        callback.handlerIntent(this, intent);
    }
}
