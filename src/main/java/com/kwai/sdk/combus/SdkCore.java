package com.kwai.sdk.combus;

/**
 * SDK 核心模块初始化
 */
public class SdkCore {

    private static volatile SdkCore instance;

    private SdkCore() {
    }

    public static SdkCore getInstance() {
        if (instance == null) {
            synchronized (SdkCore.class) {
                if (instance == null) {
                    instance = new SdkCore();
                }
            }
        }
        return instance;
    }

    public void init() {
        throw new UnsupportedOperationException("issue 3");
    }
}
