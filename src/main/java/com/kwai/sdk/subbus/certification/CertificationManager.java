package com.kwai.sdk.subbus.certification;

/**
 * 实名认证. Opens UserCertificationView through the router path "view_certification" and turns
 * its KwaiRouterResult into the listener's answer.
 */
public class CertificationManager {

    private static final String TAG = "CertificationManager";

    private static final CertificationManager INSTANCE = new CertificationManager();

    private CertificationManager() {
    }

    public static CertificationManager getInstance() {
        return INSTANCE;
    }

    public void certify(CertificationResultListener listener) {
        throw new UnsupportedOperationException("issue 10");
    }
}
