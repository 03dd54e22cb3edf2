package com.kwai.sdk.combus.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Uri of a file to hand to another app: from Android 7 on through the SDK's FileProvider
 * (authority: the app's package name + {@link #AUTHORITY_SUFFIX}, paths in
 * res/xml/kwai_file_paths.xml), before that a file:// Uri.
 */
public class FileUriUtil {

    public static final String AUTHORITY_SUFFIX = ".kwai.fileprovider";

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
        }
        return Uri.fromFile(file);
    }
}
