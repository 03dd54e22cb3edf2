/*
 * Callback through which KwaiSdk.requestPermission reports results, with grant codes passed as
 * strings rather than ints.
 */
package com.kwai.sdk;

/**
 * Answer to {@link KwaiSdk#requestPermission(int, String[], onPermissionRequestListener)}.
 * Each entry of grantResults is the String form of the PackageManager result for the permission
 * at the same index ("0" granted, "-1" denied).
 */
public interface onPermissionRequestListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, String[] grantResults);
}
