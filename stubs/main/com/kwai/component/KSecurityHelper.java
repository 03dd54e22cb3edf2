// Stand-in for the maker's security component (com.kwai.component.KSecurityHelper): it gives the
// device a global id (gid) and an OAID. Here the gid is a hash of the app id and the device token
// it is given, and the OAID a hash of the device's ANDROID_ID; only the members the SDK calls.
package com.kwai.component;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class KSecurityHelper {

    private static final KSecurityHelper INSTANCE = new KSecurityHelper();

    public interface OnSecurityCallBack {
        boolean isPrivacyAgree();

        void onSuccess(String token);

        void onError(int code, String message);
    }

    public static KSecurityHelper getInstance() {
        return INSTANCE;
    }

    /**
     * OAID derived from the device's ANDROID_ID; empty when the device gives none.
     */
    public static String getOaId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }
        return UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * Answers through the callback on the calling thread: onError(-1, ...) before privacy is
     * agreed or without app id / token, else onSuccess with the gid for (appId, token).
     */
    public void init(Context context, String appId, String token, OnSecurityCallBack callBack) {
        if (!callBack.isPrivacyAgree()) {
            callBack.onError(-1, "privacy not agreed");
            return;
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(token)) {
            callBack.onError(-2, "appId or token empty");
            return;
        }
        callBack.onSuccess(gid(appId, token));
    }

    private static String gid(String appId, String token) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((appId + "|" + token).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                sb.append(String.format("%02x", hash[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
