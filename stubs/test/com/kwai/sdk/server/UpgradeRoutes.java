/*
 * Part of the game-server stand-in: the newest package of each app (version check) and its file.
 */
package com.kwai.sdk.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpgradeRoutes implements GameServerStandIn.Routes {

    /** A package the server offers. */
    public static final class Release {
        public final String packageName;
        public final long versionCode;
        public final String versionName;
        public final boolean force;
        public final byte[] file;

        Release(String packageName, long versionCode, String versionName, boolean force, byte[] file) {
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.force = force;
            this.file = file;
        }
    }

    /** The newest release per app id; an app without one has no upgrade. */
    public final Map<String, Release> releases = new ConcurrentHashMap<>();
    /** Version checks answered so far. */
    public final AtomicInteger checks = new AtomicInteger();
    /** How many of the next file downloads are refused (503). */
    public final AtomicInteger failNextDownloads = new AtomicInteger();

    @Override
    public void install(GameServerStandIn server) {
        server.on("GET", "/game/upgrade/check", call -> {
            checks.incrementAndGet();
            Release release = releases.get(String.valueOf(call.cookies.get("app_id")));
            long local = Long.parseLong(call.param("versionCode"));
            if (release == null || !release.packageName.equals(call.param("packageName"))
                    || release.versionCode <= local) {
                return GameServerStandIn.ok();
            }
            return GameServerStandIn.ok("packageName", release.packageName,
                    "versionCode", release.versionCode, "versionName", release.versionName,
                    "downloadUrl", server.url("/game/upgrade/file?app_id=" + call.cookies.get("app_id")
                            + "&versionCode=" + release.versionCode),
                    "apkSize", release.file.length,
                    "description", "Version " + release.versionName + " is out",
                    "forceUpdate", release.force);
        });
        server.on("GET", "/game/upgrade/file", call -> {
            Release release = releases.get(call.param("app_id"));
            if (release == null || release.versionCode != Long.parseLong(call.param("versionCode"))) {
                call.status(404);
                return "no such package";
            }
            if (failNextDownloads.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                call.status(503);
                return "storage busy, try again";
            }
            call.contentType("application/vnd.android.package-archive");
            return release.file;
        });
    }

    /**
     * Offers a new package to the app: a zip holding a manifest text that names the package and the
     * version, padded to a size that arrives in many chunks.
     */
    public Release publish(String appId, String packageName, long versionCode, boolean force) throws IOException {
        String versionName = "1." + versionCode;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The package is a plain zip rather than a valid APK. A real Android package holds its
            // manifest as compiled binary XML, holds classes.dex as Dalvik bytecode, and must be
            // signed to install. This one holds a plain-text manifest, text lines in classes.dex,
            // and no signature.
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + packageName + "\" versionCode=\"" + versionCode
                    + "\" versionName=\"" + versionName + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.setLevel(0);
            for (int i = 0; i < 4096; i++) {
                zip.write((packageName + ":" + versionCode + ":" + i + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        Release release = new Release(packageName, versionCode, versionName, force, bytes.toByteArray());
        releases.put(appId, release);
        return release;
    }
}
