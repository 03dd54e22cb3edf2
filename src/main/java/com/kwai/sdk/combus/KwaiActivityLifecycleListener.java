/*
 * One callback per stage of the Android Activity lifecycle, each given the Activity it concerns.
 * They arrive for every Activity of the app on the main thread, so long work in them holds up the
 * UI.
 */
package com.kwai.sdk.combus;

import android.app.Activity;
import android.os.Bundle;

/**
 * The Activity lifecycle as ActivityTracker passes it on, for every Activity of the app.
 * Called on the main thread.
 */
public interface KwaiActivityLifecycleListener {

    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void onActivityDestroyed(Activity activity);
}
