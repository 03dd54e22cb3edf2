/*
 * Declares the Retrofit GET used by UpgradeManager.checkUpgrade: the package name and local
 * version code go as query parameters, and the answer arrives as an RxJava Observable of
 * VersionUpgradeInfo.
 */
package com.kwai.sdk.update;

import com.kwai.sdk.subbus.upgrade.VersionUpgradeInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The game server's version check: it answers the newest package of the game (the app id comes in
 * the cookies), or an info without a download url when it has none.
 */
public interface UpgradeApi {

    @GET("/game/upgrade/check")
    Observable<VersionUpgradeInfo> checkVersion(@Query("packageName") String packageName,
                                                @Query("versionCode") long versionCode);
}
