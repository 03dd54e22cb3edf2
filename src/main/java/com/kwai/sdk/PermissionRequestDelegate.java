/*
 * Hook that lets the game ask for runtime permissions itself; AppContextHolder stores the one set,
 * null meaning none.
 */
package com.kwai.sdk;

import android.app.Activity;

/**
 * Set by the game with {@link KwaiSdk#setupPermissionDelegate(PermissionRequestDelegate)} when it
 * wants to ask for runtime permissions itself. The game must hand the answer back through
 * {@link KwaiSdk#onRequestPermissionsResult(Activity, int, String[], int[])}.
 */
public interface PermissionRequestDelegate {
    void requestPermissions(Activity activity, String[] permissions, int requestCode);
}
