package com.kwai.sdk.combus.util;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

public class SDcardUtils {

    /**
     * Free bytes on the external storage, 0 when it is not mounted or cannot be read.
     */
    public static long getSDCardAvailableBytes() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return statFs.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Bytes as megabytes with two decimals, e.g. 1572864 gives "1.50".
     */
    public static String getMbNumber(long bytes) {
        return String.format(Locale.US, "%.2f", bytes / (1024f * 1024f));
    }
}
