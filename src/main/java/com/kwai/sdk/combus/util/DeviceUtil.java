package com.kwai.sdk.combus.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identity. The device id is made once per install and kept in preferences: "ANDROID_"
 * plus the Android id, or a random UUID when there is none. The gid (from the security module)
 * and the OAID are kept in memory for the process.
 */
public class DeviceUtil {

    private static final String SP_NAME = "kwai_sdk_device";
    private static final String KEY_DEVICE_ID = "device_id";

    private static volatile String sDeviceId;
    private static volatile String sGlobalId;
    private static volatile String sOaid;

    @SuppressLint("HardwareIds")
    public static synchronized String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }
        if (context == null) {
            return "";
        }
        String id = SpUtils.get(context, SP_NAME, KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            id = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : "ANDROID_" + androidId;
            SpUtils.save(context, SP_NAME, KEY_DEVICE_ID, id);
        }
        sDeviceId = id;
        return id;
    }

    /**
     * The ROM fingerprint from RomUtils.
     */
    public static String getDeviceRom() {
        return RomUtils.getRomInfo();
    }

    /**
     * The Android API level of the device (not the Kwai SDK's own version).
     */
    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getGlobalId() {
        return sGlobalId;
    }

    public static void setGlobalId(String globalId) {
        sGlobalId = globalId;
    }

    public static String getOAID() {
        return sOaid;
    }

    public static void setOAID(String oaid) {
        sOaid = oaid;
    }
}
