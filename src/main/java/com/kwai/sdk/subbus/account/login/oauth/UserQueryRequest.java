/*
 * Fetches the logged-in user from the game server for a game id and game token that are fixed when
 * the object is built. execute sends the query through the shared RxSchedulers setup and maps the
 * answer to IUserQueryResponseListener's onSuccess or onFail. A null listener makes every outcome
 * a no-op.
 */
package com.kwai.sdk.subbus.account.login.oauth;

import com.google.gson.annotations.SerializedName;
import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.combus.bean.KwaiCommomResponse;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.subbus.account.AccountService;
import com.kwai.sdk.subbus.account.login.bean.ResponseUser;
import com.kwai.sdk.subbus.account.login.listeners.IUserQueryResponseListener;

import io.reactivex.functions.Consumer;

/**
 * Asks the game server for the logged-in user.
 */
public class UserQueryRequest {
    private final String gameId;
    private final String gameToken;
    private final IUserQueryResponseListener listener;

    public UserQueryRequest(String gameId, String gameToken, IUserQueryResponseListener listener) {
        this.gameId = gameId;
        this.gameToken = gameToken;
        this.listener = listener;
    }

    public void execute() {
        KwaiHttp.ins().getService(AccountService.class).queryUser(gameId, gameToken)
                .compose(RxSchedulers.<Response>applySchedulers())
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        if (listener == null) {
                            return;
                        }
                        // A success answer without "user_info" is still a failure, and onFail then
                        // gets that answer's own result code.
                        if (response.isSuccess() && response.user != null) {
                            listener.onSuccess(response.user);
                        } else {
                            listener.onFail(response.getResult());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error from the call, whatever its cause, is logged and reported as
                        // CODE_HTTP_ERROR_NETWORK.
                        Logger.error("UserQueryRequest", "query user failed: " + throwable.getMessage());
                        if (listener != null) {
                            listener.onFail(KwaiErrorCode.CODE_HTTP_ERROR_NETWORK);
                        }
                    }
                });
    }

    /**
     * Adds the "user_info" object to the common response, parsed as a ResponseUser.
     */
    public static class Response extends KwaiCommomResponse {
        @SerializedName("user_info")
        ResponseUser user;
    }
}
