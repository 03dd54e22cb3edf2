/*
 * Logs in with a cloud-run auth code. The constructor takes the current code and scope.
 * performLogin either posts the code to the account login service or, when the code is empty or
 * skipLogin is set, first asks CloudRunMode for a fresh code. A fresh code arrives through a
 * CloudAuthCodeChangeListener, which stores it, clears skipLogin and restarts the request, so
 * control loops between performLogin and refreshAuthCode until login succeeds, fails or the retry
 * cap is reached. The loading view shown at the start is hidden on every path that ends the flow.
 */
package com.kwai.sdk.subbus.account.login.oauth;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.cloudgame.CloudRunMode;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.combus.stat.AccountStatistics;
import com.kwai.sdk.combus.util.ToastUtils;
import com.kwai.sdk.subbus.account.AccountService;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.bean.LoginRequestInfo;
import com.kwai.sdk.subbus.account.login.bean.LoginResponse;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class CloudAuthLoginRequest extends BaseLoginRequest {
    private String authCode;
    private String scope;
    /**
     * Counts the refreshes already requested. It is never reset, so the cap covers the whole life
     * of this request.
     */
    private int retryCount = 0;
    private CloudRunMode.CloudAuthCodeChangeListener authCodeListener;
    /**
     * When true, the first performLogin skips the network and refreshes the code even if one is
     * already held. The listener clears it so that the retried login uses the new code.
     */
    private boolean skipLogin = false;

    public CloudAuthLoginRequest(long requestID, boolean skipLogin) {
        super(requestID);
        authCode = CloudRunMode.getAuthCode();
        scope = LoginManager.getInstance().getScope();
        this.skipLogin = skipLogin;
    }

    /**
     * Requests a new auth code and waits for it asynchronously. Calls made with retryCount at 0,
     * 1, 2 and 3 go ahead, so at most four refreshes are made; the fifth call hides loading and
     * fails with the OAuth error.
     */
    private void refreshAuthCode() {
        if (retryCount > 3) {
            Logger.debug("GameOauthLoginRequest", " onAuthCodeError count >3 loginfail");
            hideLoading();
            fail(KwaiErrorCode.KWAI_ERROR_OAUTH_ERROR);
            return;
        }
        retryCount++;
        // A false return means the refresh could not be started, so the request fails at once
        // instead of waiting for a listener call.
        if (CloudRunMode.refreshAuthCode(AppContextHolder.getAppId(), scope)) {
            // The listener is built once and reused. Each callback removes it, so a later refresh
            // adds the same instance again.
            if (authCodeListener == null) {
                authCodeListener = new CloudRunMode.CloudAuthCodeChangeListener() {
                    @Override
                    public void onAuthCodeChanged() {
                        authCode = CloudRunMode.getAuthCode();
                        skipLogin = false;
                        // The restart runs through start() again, and the stored code is now the
                        // new one with skipLogin false, so the login goes to the network.
                        CloudAuthLoginRequest.this.start();
                        CloudRunMode.removeCloudAuthCodeChangeListener(authCodeListener);
                    }

                    @Override
                    public void onAuthCodeRequestError(int errorCode, String errorMessage) {
                        Logger.debug("GameOauthLoginRequest", " errorCode : " + errorCode + " , errorMessage : " + errorMessage);
                        CloudAuthLoginRequest.this.hideLoading();
                        CloudAuthLoginRequest.this.fail(errorCode);
                        ToastUtils.showToast(AppContextHolder.getContext(), "请求授权失败: " + errorMessage);
                        CloudRunMode.removeCloudAuthCodeChangeListener(authCodeListener);
                    }
                };
            }
            CloudRunMode.addCloudAuthCodeChangeListener(authCodeListener);
        } else {
            hideLoading();
            fail(KwaiErrorCode.KWAI_ERROR_OAUTH_ERROR);
        }
    }

    @Override
    @SuppressLint("CheckResult")
    protected void performLogin(final long requestId) {
        showLoading();
        // Loading stays visible across the refresh, since only the end of the flow (the retry cap,
        // a refresh failure, a listener error or a login outcome) hides it.
        if (TextUtils.isEmpty(authCode) || skipLogin) {
            refreshAuthCode();
            return;
        }

        KwaiHttp.ins().getService(AccountService.class).login("ks", new LoginRequestInfo(authCode)).compose(RxSchedulers.applySchedulers()).subscribe(
                new Consumer<LoginResponse>() {
                    @Override
                    public void accept(LoginResponse response) throws Exception {
                        Logger.debug("GameOauthLoginRequest", " response :" + response);
                        if (response.getResult() == 1) {
                            // Result 1 is success. The response is tagged with login type 14
                            // before LoginManager receives it.
                            response.setLoginType(14);
                            notifyLoginFinished(false);
                            LoginManager.getInstance().onLoginSuccess(requestId, response);
                            final Map<String, String> map = new HashMap<>();
                            map.put("result", "1");
                            map.put("type", "1");
                            AccountStatistics.reportLogin(map);
                            hideLoading();
                        } else if (response.getResult() == 100201111) {
                            refreshAuthCode();
                        } else {
                            final Map<String, String> map = new HashMap<>();
                            map.put("result", String.valueOf(response.getResult()));
                            map.put("type", "1");
                            AccountStatistics.reportLogin(map);
                            fail(response.getResult());
                            hideLoading();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        fail(KwaiErrorCode.KWAI_ERROR_OAUTH_ERROR);
                        final Map<String, String> map = new HashMap<>();
                        map.put("result", "101");
                        map.put("type", "1");
                        AccountStatistics.reportLogin(map);
                        Logger.info("GameOauthLoginRequest", " response : null");
                        hideLoading();
                    }
                }
        );
    }
}
