package com.kwai.sdk;

/**
 * SDK版本号
 */
public class KwaiSdkVersionConstants {

    // 由 KwaiSdk.getSdkVersionName 通过反射读取
    private static final String KWAI_SDK_VERSION = "1.5.0.6535048-full";

}
