/*
 * Fetches the logged-in user's friends list from the game server and passes it to the given
 * UserFriendsRequestListener. execute reads the game id and access token once, sends the request
 * through the shared RxSchedulers setup, and maps the answer to onSuccess or onFail. A null
 * listener turns every outcome into a no-op.
 */
package com.kwai.sdk.subbus.account.login.oauth;

import com.google.gson.annotations.SerializedName;
import com.kwai.sdk.UserFriendsRequestListener;
import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.combus.bean.KwaiCommomResponse;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.subbus.account.AccountService;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.account.login.bean.User;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Asks the game server for the logged-in user's friends who play this game.
 */
public class FriendsRequest {
    private final UserFriendsRequestListener listener;

    public FriendsRequest(UserFriendsRequestListener listener) {
        this.listener = listener;
    }

    public void execute() {
        // The game id and access token are read from KwaiAccountManager when execute runs, not
        // when the request object is built.
        KwaiHttp.ins().getService(AccountService.class)
                .queryFriends(KwaiAccountManager.getInstance().getGameId(),
                        KwaiAccountManager.getInstance().getAccessToken())
                .compose(RxSchedulers.<Response>applySchedulers())
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        if (listener == null) {
                            return;
                        }
                        if (response.isSuccess()) {
                            // A success answer without a "friends" key gives an empty list, so the
                            // listener never receives null.
                            listener.onSuccess(response.friends == null ? new ArrayList<User>() : response.friends);
                        } else {
                            // The server's result code goes to the listener unchanged.
                            listener.onFail(response.getResult());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error from the call ends here, is logged, and is reported as
                        // CODE_HTTP_ERROR_NETWORK whatever its real cause.
                        Logger.error("FriendsRequest", "query friends failed: " + throwable.getMessage());
                        if (listener != null) {
                            listener.onFail(KwaiErrorCode.CODE_HTTP_ERROR_NETWORK);
                        }
                    }
                });
    }

    /**
     * Adds the "friends" array to the common response; each entry is parsed as a User.
     */
    public static class Response extends KwaiCommomResponse {
        @SerializedName("friends")
        List<User> friends;
    }
}
