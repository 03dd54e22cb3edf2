package com.kwai.sdk.subbus.account.login;

import android.content.Context;
import android.util.Pair;

/**
 * What the SDK knows of the video app: installed or not, OAuth enabled, and its two schemes
 * (the main app's first, the lite app's second).
 */
public class KwaiAppHelper {

    public static boolean isOauthEnabled() {
        throw new UnsupportedOperationException("issue 5");
    }

    public static boolean isKwaiAppInstalled(Context context) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static Pair<String, String> getOauthScheme() {
        throw new UnsupportedOperationException("issue 5");
    }
}
