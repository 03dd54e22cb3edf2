/*
 * Exchanges an auth code for a login session. performLogin posts the code to the account login
 * service; on success it tags the response with the caller's login type and hands it to
 * LoginManager. Any other outcome fails the request through fail, and every outcome is also
 * reported to AccountStatistics. Unlike the cloud flow, it shows no loading view and never
 * retries.
 */
package com.kwai.sdk.subbus.account.login.oauth;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.combus.stat.AccountStatistics;
import com.kwai.sdk.subbus.account.AccountService;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.bean.LoginRequestInfo;
import com.kwai.sdk.subbus.account.login.bean.LoginResponse;
import com.kwai.sdk.subbus.account.login.listeners.LoginListener;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class OauthLoginRequest extends BaseLoginRequest {
    private final String authCode;
    private final int loginType;

    public OauthLoginRequest(long requestID, int type, String code) {
        super(requestID);
        this.authCode = code;
        this.loginType = type;
    }

    /**
     * Used when the caller already has a LoginListener, so that finish and failure notices reach
     * that listener.
     */
    public OauthLoginRequest(long requestID, int type, String code, LoginListener listener) {
        super(requestID, listener);
        this.authCode = code;
        this.loginType = type;
    }

    @Override
    protected void performLogin(final long requestId) {
        // An empty or null code fails at once with the OAuth error, and no network call is made.
        if (TextUtils.isEmpty(authCode)) {
            fail(KwaiErrorCode.KWAI_ERROR_OAUTH_ERROR);
            return;
        }
        KwaiHttp.ins().getService(AccountService.class).login("ks", new LoginRequestInfo(authCode)).compose(RxSchedulers.applySchedulers()).subscribe(new Consumer<LoginResponse>() {
            @Override
            public void accept(LoginResponse loginResponse) throws Exception {
                Logger.debug("GameOauthLoginRequest", "loginResponse :  " + loginResponse);
                if (loginResponse.getResult() == 1) {
                    // The finish notice goes out before LoginManager receives the response, and
                    // the login type is set before onLoginSuccess so that it is stored with the
                    // response.
                    notifyLoginFinished(false);
                    loginResponse.setLoginType(loginType);
                    LoginManager.getInstance().onLoginSuccess(requestId, loginResponse);
                    final Map<String, String> map = new HashMap<>();
                    map.put("result", "1");
                    map.put("type", "1");
                    AccountStatistics.reportLogin(map);
                } else {
                    final Map<String, String> map = new HashMap<>();
                    map.put("result", String.valueOf(loginResponse.getResult()));
                    map.put("type", "1");
                    AccountStatistics.reportLogin(map);
                    // The server's result code is passed through unchanged as the failure code.
                    fail(loginResponse.getResult());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.debug("GameOauthLoginRequest", throwable.getLocalizedMessage() + "\n" + Log.getStackTraceString(new Throwable("stack")));
                Logger.debug("GameOauthLoginRequest", "throwable : " + throwable.getMessage());
                // Transport errors map to the network error code here and are reported with the
                // fixed result 101.
                fail(KwaiErrorCode.CODE_HTTP_ERROR_NETWORK);
                final Map<String, String> map = new HashMap<>();
                map.put("result", "101");
                map.put("type", "1");
                AccountStatistics.reportLogin(map);
            }
        });
    }

}
