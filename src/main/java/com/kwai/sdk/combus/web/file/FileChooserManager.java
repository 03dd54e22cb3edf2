/*
 * Singleton that carries one web file pick across Activity callbacks. showFileChooser stores the
 * page's callback and either starts the picker or first asks for storage permission.
 * onRequestPermissionsResult then continues or cancels, and onActivityResult parses the picked
 * uris; the host Activity must forward both results here. deliver answers the stored callback and
 * clears it, so each page callback is answered once.
 */
package com.kwai.sdk.combus.web.file;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.kwai.sdk.combus.log.Logger;

/**
 * Runs a page's file pick (WebChromeClient.onShowFileChooser): asks for storage reading where the
 * platform needs it, starts the picker and hands the picked files, or null, back to the page.
 * One pick at a time; a new one cancels the one before.
 */
public class FileChooserManager {
    private static final String TAG = "FileChooserManager";

    /**
     * The host must pass these request codes through unchanged, because any other code is ignored.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 4001;
    public static final int REQUEST_CODE_PERMISSION = 4002;

    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Held only while the permission request is out, and cleared before it is used.
     */
    private Intent mPendingIntent;
    private Activity mPendingActivity;

    private FileChooserManager() {
    }

    public static FileChooserManager getInstance() {
        return FileChooserManagerHolder.INSTANCE;
    }

    private static class FileChooserManagerHolder {
        private static final FileChooserManager INSTANCE = new FileChooserManager();
    }

    /**
     * Always true: the callback is answered later, with null when nothing was picked.
     */
    public boolean showFileChooser(Activity activity, ValueCallback<Uri[]> callback,
                                   WebChromeClient.FileChooserParams params) {
        // A pick still open is answered with null first, so its page is not left waiting.
        deliver(null);
        mFilePathCallback = callback;
        // createIntent builds the intent from the page's accept types, and the fallback opens any
        // openable file type.
        Intent intent = params != null ? params.createIntent() : null;
        if (intent == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        }
        // The permission is asked for only from API 23 up to, but not including, API 33
        // (TIRAMISU), and only when it is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            mPendingIntent = intent;
            mPendingActivity = activity;
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_CODE_PERMISSION);
        } else {
            startChooser(activity, intent);
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A null pending intent means no pick is waiting for permission, as with a repeated or
        // stray result.
        if (requestCode != REQUEST_CODE_PERMISSION || mPendingIntent == null) {
            return;
        }
        Intent intent = mPendingIntent;
        Activity activity = mPendingActivity;
        mPendingIntent = null;
        mPendingActivity = null;
        // Only the first entry is read, since a single permission was requested. An empty array,
        // as from an interrupted request, counts as denied.
        if (grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startChooser(activity, intent);
        } else {
            deliver(null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER) {
            return;
        }
        // parseResult gives null when the pick was cancelled or returned nothing, which the page
        // sees as no file.
        deliver(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
    }

    private void startChooser(Activity activity, Intent intent) {
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "no file chooser : " + e.getMessage());
            deliver(null);
        }
    }

    private void deliver(Uri[] result) {
        if (mFilePathCallback != null) {
            ValueCallback<Uri[]> callback = mFilePathCallback;
            // The field is cleared before the call, so a callback that starts a new pick does not
            // find itself still stored.
            mFilePathCallback = null;
            callback.onReceiveValue(result);
        }
    }
}
