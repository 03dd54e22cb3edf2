/*
 * Singleton entry point for real-name certification. Each certify call builds one router request
 * to the certification view. The response handler unregisters the route's callback, parses the
 * answer and maps its code to exactly one of onSuccess, onCancel or onFail. The class keeps no
 * state of its own between calls.
 */
package com.kwai.sdk.subbus.certification;

import com.google.gson.Gson;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.view.router.KwaiRouter;
import com.kwai.sdk.combus.view.router.KwaiRouterResult;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.account.login.GameToken;
import com.kwai.sdk.subbus.certification.bean.CertificationInfo;
import com.kwai.sdk.subbus.certification.ui.UserCertificationView;

/**
 * 实名认证. Opens UserCertificationView through the router path "view_certification" and turns
 * its KwaiRouterResult into the listener's answer. The title, message and show type come from the
 * login answer's CertificationInfo when it has one.
 */
public class CertificationManager {

    private static final String TAG = "CertificationManager";

    private static final String PATH = "view_certification";

    private static final CertificationManager INSTANCE = new CertificationManager();

    private CertificationManager() {
    }

    public static CertificationManager getInstance() {
        return INSTANCE;
    }

    public void certify(final CertificationResultListener listener) {
        KwaiRouter.RouterOperator operator = KwaiRouter.getInstance().get(PATH);
        GameToken loginInfo = KwaiAccountManager.getInstance().getLoginInfo();
        // A missing login and a login without certification info are treated the same: the view is
        // opened with no title, message or show type extras.
        CertificationInfo info = loginInfo == null ? null : loginInfo.getCertificationInfo();
        if (info != null) {
            operator.with(UserCertificationView.EXTRA_TITLE, info.getTitle())
                    .with(UserCertificationView.EXTRA_MESSAGE, info.getMessage())
                    .with(UserCertificationView.EXTRA_SHOW_TYPE, info.getShowType());
        }
        // This handler runs when the certification view answers through the router with its result
        // as JSON text.
        operator.request(new KwaiRouter.RouterResponse() {
            @Override
            public void handleResponse(String response) {
                Logger.debug(TAG, "certification result : " + response);
                // The view answers once per opening; the next certify starts a fresh route.
                KwaiRouter.getInstance().get(PATH).removeCallBack();
                KwaiRouterResult result = new Gson().fromJson(response, KwaiRouterResult.class);
                // A null listener is allowed; the route's callback is still removed and the parsed
                // result is simply dropped.
                if (listener == null) {
                    return;
                }
                // Any code other than SUCCESS or CANCEL, unknown ones included, reaches onFail
                // with the view's code and message passed on unchanged.
                if (result.getCode() == KwaiRouterResult.SUCCESS) {
                    listener.onSuccess();
                } else if (result.getCode() == KwaiRouterResult.CANCEL) {
                    listener.onCancel();
                } else {
                    listener.onFail(result.getCode(), result.getMsg());
                }
            }
        });
    }
}
