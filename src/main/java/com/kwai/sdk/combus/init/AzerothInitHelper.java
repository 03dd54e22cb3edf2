/*
 * Starts Azeroth with the Application. A null application is only logged, and Azeroth is not
 * touched then.
 */
package com.kwai.sdk.combus.init;

import android.app.Application;

import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.sdk.combus.log.Logger;

/**
 * 初始化 Azeroth（本地配置框架），之后 Azeroth 的公共参数里带有 Application
 */
public class AzerothInitHelper {

    private static final String TAG = "AzerothInitHelper";

    public static void init(Application application) {
        if (application == null) {
            Logger.info(TAG, "init() application is null");
            return;
        }
        Azeroth.get().init(application);
        Logger.debug(TAG, "init()");
    }
}
