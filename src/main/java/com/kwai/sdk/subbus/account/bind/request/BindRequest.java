/*
 * Sends one bind call to the game server and turns its answer into a single BindCallback call. The
 * game id and access token come from KwaiAccountManager, and the source is passed with them. The
 * reply is handled on the schedulers that RxSchedulers applies. A success, a server refusal and a
 * thrown error each reach the callback by their own path.
 */
package com.kwai.sdk.subbus.account.bind.request;

import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.combus.bean.KwaiCommomResponse;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.subbus.account.AccountService;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.account.bind.callback.BindCallback;

import io.reactivex.functions.Consumer;

/**
 * Binds the logged-in game account to the video-app account at the game server. source names
 * the caller ("CpCall" for the game, "KWAI_USER_CENTER" for the user center).
 */
public class BindRequest {
    private final String source;
    private final BindCallback callback;

    public BindRequest(String source, BindCallback callback) {
        this.source = source;
        this.callback = callback;
    }

    /**
     * The game id and token are read when execute runs, not when the request is built, so each
     * call sends whatever the account manager holds at that moment.
     */
    public void execute() {
        KwaiHttp.ins().getService(AccountService.class)
                .bind(KwaiAccountManager.getInstance().getGameId(),
                        KwaiAccountManager.getInstance().getAccessToken(), source)
                .compose(RxSchedulers.<KwaiCommomResponse>applySchedulers())
                .subscribe(new Consumer<KwaiCommomResponse>() {
                    @Override
                    public void accept(KwaiCommomResponse response) throws Exception {
                        if (response.isSuccess()) {
                            callback.onSuccess();
                        } else {
                            // The server's result code and message are passed on unchanged, and
                            // the detail slot carries the source, so the failure handler can tell
                            // which caller asked.
                            callback.onFailure(response.getResult(), response.getErrorMsg(), source);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error("BindRequest", "bind failed: " + throwable.getMessage());
                        // Any thrown error, not only a lost connection, is reported with the
                        // network error code and the throwable's message.
                        callback.onFailure(KwaiErrorCode.CODE_HTTP_ERROR_NETWORK, throwable.getMessage(), source);
                    }
                });
    }
}
