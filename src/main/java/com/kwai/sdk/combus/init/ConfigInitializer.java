package com.kwai.sdk.combus.init;

import android.app.Application;

/**
 * 初始化本地配置
 */
public class ConfigInitializer {

    public static void init(Application application) {
        throw new UnsupportedOperationException("issue 3");
    }
}
