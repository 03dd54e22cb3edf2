/*
 * Called with true on entering the foreground and false on leaving it, once per transition.
 */
package com.kwai.sdk.combus;

/**
 * Told when the app as a whole comes to the foreground (its first Activity started) or goes to
 * the background (its last started Activity stopped). Called on the main thread.
 */
public interface AppForegroundChangeListener {

    void onForegroundChanged(boolean isForeground);
}
