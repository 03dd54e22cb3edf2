package com.kwai.sdk.combus.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class IOUtils {

    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    /**
     * The MIME type for the path's extension, e.g. "a.zip" gives "application/zip"; unknown or no
     * extension gives "application/octet-stream".
     */
    public static String getMimeType(String path) {
        if (path == null) {
            return DEFAULT_MIME_TYPE;
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash || dot == path.length() - 1) {
            return DEFAULT_MIME_TYPE;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? DEFAULT_MIME_TYPE : type;
    }
}
