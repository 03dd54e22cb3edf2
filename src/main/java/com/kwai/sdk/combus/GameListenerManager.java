/*
 * Routes the game Activity's forwarded callbacks to registered listeners through one process-wide
 * instance. Permission answers are one-shot: a listener is filed under its request code, and the
 * matching onRequestPermissionsResult removes it before calling it, turning the int results into
 * strings. Activity-result and configuration listeners stay until removed, and each callback
 * reaches all of them in registration order. Nothing is queued, so a listener must be registered
 * before the Activity delivers the callback.
 */
package com.kwai.sdk.combus;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.kwai.sdk.combus.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the game Activity's callbacks that the game forwards through KwaiSdk
 * (permission results, activity results, configuration changes) and hands them to whoever
 * registered for them.
 */
public class GameListenerManager {
    private static final String TAG = "GameListenerManager";

    /**
     * Answer to one permission request. grantResults holds the String form of each
     * PackageManager result ("0" granted, "-1" denied).
     */
    public interface PermissionsResultListener {
        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, String[] grantResults);
    }

    public interface ActivityResultListener {
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    public interface ConfigurationChangedListener {
        void onConfigurationChanged(Activity activity, Configuration newConfig);
    }

    /**
     * Eager singleton, created when the class loads.
     */
    private static final GameListenerManager INSTANCE = new GameListenerManager();

    /** One listener per request code; it is removed when its answer arrives. */
    private final Map<Integer, PermissionsResultListener> mPermissionListeners = new HashMap<>();
    /**
     * Copy-on-write lists let a listener remove itself inside its own callback without breaking
     * the loop that is calling it.
     */
    private final List<ActivityResultListener> mActivityResultListeners = new CopyOnWriteArrayList<>();
    private final List<ConfigurationChangedListener> mConfigurationListeners = new CopyOnWriteArrayList<>();

    private GameListenerManager() {
    }

    public static GameListenerManager getInstance() {
        return INSTANCE;
    }

    public void addPermissionsResultListener(int requestCode, PermissionsResultListener listener) {
        synchronized (mPermissionListeners) {
            // A second listener for the same request code replaces the first, and only the later
            // one gets the answer.
            mPermissionListeners.put(requestCode, listener);
        }
    }

    public void removePermissionsResultListener(int requestCode) {
        synchronized (mPermissionListeners) {
            mPermissionListeners.remove(requestCode);
        }
    }

    public void addActivityResultListener(ActivityResultListener listener) {
        // Null is ignored, and so is a listener already present (compared by equals), so adding
        // twice still gives one call per callback.
        if (listener != null && !mActivityResultListeners.contains(listener)) {
            mActivityResultListeners.add(listener);
        }
    }

    public void removeActivityResultListener(ActivityResultListener listener) {
        mActivityResultListeners.remove(listener);
    }

    public void addConfigurationChangedListener(ConfigurationChangedListener listener) {
        if (listener != null && !mConfigurationListeners.contains(listener)) {
            mConfigurationListeners.add(listener);
        }
    }

    public void removeConfigurationChangedListener(ConfigurationChangedListener listener) {
        mConfigurationListeners.remove(listener);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionsResultListener listener;
        synchronized (mPermissionListeners) {
            // The remove happens under the lock, so a request code's answer reaches one listener
            // at most. If the same code is answered again, the second call finds nothing and is
            // only logged.
            listener = mPermissionListeners.remove(requestCode);
        }
        if (listener == null) {
            Logger.debug(TAG, "no permission listener for requestCode " + requestCode);
            return;
        }
        // The int results are converted first; for example {0, -1} reaches the listener as {"0",
        // "-1"}.
        listener.onRequestPermissionsResult(activity, requestCode, permissions, toStrings(grantResults));
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener listener : mActivityResultListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (ConfigurationChangedListener listener : mConfigurationListeners) {
            listener.onConfigurationChanged(activity, newConfig);
        }
    }

    /**
     * Null input gives an empty array rather than null, so listeners can read its length without a
     * check. Example: {0, -1, 0} becomes {"0", "-1", "0"}, in the same order as the permissions.
     */
    static String[] toStrings(int[] grantResults) {
        if (grantResults == null) {
            return new String[0];
        }
        String[] results = new String[grantResults.length];
        for (int i = 0; i < grantResults.length; i++) {
            results[i] = String.valueOf(grantResults[i]);
        }
        return results;
    }
}
