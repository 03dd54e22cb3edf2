/*
 * Identifies the phone's ROM family by probing system properties in a fixed order, and caches the
 * resulting name, version and fingerprint in static fields. isRom fills the cache on its first
 * call, and afterwards only tests the cached name with a substring check. getRomInfo triggers that
 * fill with an empty search term when needed. getSystemProperty reads a property through
 * reflection on the hidden SystemProperties class and, if that yields nothing, through the getprop
 * shell command. Once set, the cache is not refreshed for the life of the process.
 */
package com.kwai.sdk.combus.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.kwai.sdk.combus.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fetches details of ROM it is being run on for some OEMs
 */
public class RomUtils {
    /**
     * These are cached by the first isRom call; once romName and romFingerprint are both non-null,
     * the cache counts as ready.
     */
    private static String romVersion;
    private static String romName;
    private static String romFingerprint;

    /**
     * @return true if phone is running on miui rom
     */
    public static boolean isMiui() {
        return isRom("MIUI");
    }

    /**
     * @return true if phone is running on flyme rom
     */
    public static boolean isFlyme() {
        return isRom("FLYME");
    }


    /**
     * @param type The type of Rom you want to search for.
     * @return true if your search term matches the ROM Name.
     */
    public static boolean isRom(String type) {
        if (romName != null && romFingerprint != null) {
            return romName.contains(type);
        }

        // Probe order settles overlaps, so a device exposing both an OPPO and an EMUI property is
        // classed as OPPO. The assignment inside each condition stores the probed value in
        // romVersion even when it is empty and the branch is skipped.
        if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.opporom"))) {
            romName = "OPPO";
            romFingerprint = "OPPO/COLOROS/" + romVersion;
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.vivo.os.version"))) {
            romName = "VIVO";
            romFingerprint = "VIVO/FUNTOUCH/" + romVersion;
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.emui"))) {
            romName = "EMUI";
            romFingerprint = "HUAWEI/EMOTION/" + romVersion;
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.miui.ui.version.name"))) {
            romName = "MIUI";
            romFingerprint = "XIAOMI/MIUI/" + romVersion;
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.product.system.manufacturer"))) {
            romName = "OnePlus";
            romFingerprint = "OPPO/ONEPLUS/" + romVersion;
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.smartisan.version"))) {
            romName = "SMARTISAN";
            romFingerprint = "SMARTISAN";
        } else if ((getSystemProperty("ro.product.manufacturer")).toUpperCase().contains("SAMSUNG")) {
            romName = "SAMSUNG";
            romFingerprint = "SAMSUNG";
        } else {
            // Flyme is detected from Build.DISPLAY rather than a property. Any other ROM takes the
            // upper-cased manufacturer as its name, so a maker "Google" gives "GOOGLE", and
            // isRom("Google") is false.
            romVersion = Build.DISPLAY;
            if (romVersion.toUpperCase().contains("FLYME")) {
                romName = "FLYME";
                romFingerprint = "MEIZU/FLYME/" + getSystemProperty("ro.build.display.id");
            } else {
                romVersion = "unknown";
                romName = Build.MANUFACTURER.toUpperCase();
                romFingerprint = getSystemProperty("ro.build.fingerprint") + "/" + getSystemProperty("ro.build.rom.id");
            }
        }
        // contains is case-sensitive, and an empty type matches every ROM.
        return romName.contains(type);
    }

    /**
     * @param key An operating System Property code
     * @return The value contained by an operating system property
     */
    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String key) {
        // Returns the property value, or null or empty when both routes fail. Reflection errors
        // are logged before falling back to the shell.
        String value = null;

        try {
            Class properties = Class.forName("android.os.SystemProperties");
            Method method = properties.getDeclaredMethod("get", String.class);
            value = (String) method.invoke(properties, key);
        } catch (ClassNotFoundException e) {
            Logger.error("RomUtils", "" + e);
        } catch (NoSuchMethodException e) {
            Logger.error("RomUtils", "" + e);
        } catch (IllegalAccessException e) {
            Logger.error("RomUtils", "" + e);
        } catch (InvocationTargetException e) {
            Logger.error("RomUtils", "" + e);
        }

        if (TextUtils.isEmpty(value)) {
            BufferedReader reader = null;
            Process process = null;
            try {
                // Only the first line of getprop's output is read, and the process is destroyed in
                // finally.
                process = Runtime.getRuntime().exec("getprop " + key);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                value = reader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(reader);
                if (process != null) {
                    process.destroy();
                }
            }
        }
        return value;
    }

    /**
     * @return The fingerprint of ROM
     */
    public static String getRomInfo() {
        // The empty search term only fills the cache; its result is discarded.
        if (romFingerprint == null) {
            isRom("");
        }
        return romFingerprint;
    }
}
