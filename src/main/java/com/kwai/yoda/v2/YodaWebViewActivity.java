/*
 * Hosts a web page in a FragmentActivity and hands its behavior to a
 * YodaWebViewActivityController. Callers start it with a LaunchModel stored under the "model"
 * extra. onCreate inflates the layout and then builds the controller. Every later lifecycle,
 * back-press and activity-result callback is forwarded to that controller. A new intent replaces
 * the activity's intent and builds a fresh controller. Because every forwarded callback
 * dereferences mYodaController, onCreateYoda must run before any of them.
 */
package com.kwai.yoda.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.kwai.sdk.R;
import com.kwai.yoda.controller.YodaWebViewActivityController;
import com.kwai.yoda.model.LaunchModel;

public class YodaWebViewActivity extends FragmentActivity {
    public YodaWebViewActivityController mYodaController;

    public static void startWebViewActivity(Context context, LaunchModel launchModel) {
        Intent intent = new Intent(context, YodaWebViewActivity.class);
        intent.putExtra("model", launchModel);
        // NEW_TASK lets a non-Activity context, such as an application context, start this
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setContentView(getLayoutResId());
        onCreateYoda();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs first so that getIntent returns the new intent while the replacement
        // controller is built.
        setIntent(intent);
        onCreateYoda();
    }

    /**
     * Subclasses can override this to use another layout. It is inflated before the controller is
     * created.
     */
    public int getLayoutResId() {
        return R.layout.layout_default_webview;
    }

    public void onCreateYoda() {
        mYodaController = new YodaWebViewActivityController(this);
        mYodaController.onCreate();
    }

    public YodaWebViewActivityController getYodaController() {
        return mYodaController;
    }

    @Override
    public void onBackPressed() {
        // The controller handles back first; the default back behavior runs only when it returns
        // false.
        if (!mYodaController.interceptBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mYodaController.interceptActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The controller is torn down before the superclass destroy, and paused before the
        // superclass pause. Start, resume and stop reach it after the superclass.
        mYodaController.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mYodaController.onPause();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        mYodaController.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mYodaController.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mYodaController.onStop();
    }
}
