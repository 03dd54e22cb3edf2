/*
 * Answers whether the SDK runs against production by asking NetParamsProvider whether the default
 * server is in use.
 */
package com.kwai.sdk;

import com.kwai.sdk.combus.net.NetParamsProvider;

/**
 * The SDK's environment follows the game-server setting: production when it is the default
 * production server, test otherwise.
 */
public class KwaiSdkEnvHelper {

    public static boolean isProductionEnv() {
        return NetParamsProvider.isDefaultServer();
    }
}
