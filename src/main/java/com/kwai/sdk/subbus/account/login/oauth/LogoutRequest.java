/*
 * Sends a logout call for one game session and reports the outcome to a weakly held
 * LogoutListener. The game token and game ID travel as cookies on the logout path. They are added
 * when the request is subscribed and removed when it ends, so they are not attached to later
 * calls.
 */
package com.kwai.sdk.subbus.account.login.oauth;

import android.text.TextUtils;

import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.subbus.account.AccountService;
import com.kwai.sdk.subbus.account.login.bean.LogoutResponse;
import com.kwai.sdk.subbus.account.login.listeners.LogoutListener;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

public class LogoutRequest {
    /**
     * The listener is held weakly, so a listener that has been collected simply receives no
     * callback.
     */
    public LogoutRequest(long loginRequestID, String gameToken, String gameID, LogoutListener listener) {
        this.gameId = gameID;
        this.gameToken = gameToken;
        this.listenerRef = new WeakReference<>(listener);
    }

    public void requestLogout() {
        // Unless both a token and a game ID are present, nothing is sent and no listener method is
        // called.
        if (TextUtils.isEmpty(gameToken) || TextUtils.isEmpty(gameId)) {
            return;
        }
        KwaiHttp.ins().getService(AccountService.class).logout()
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        KwaiHttp.ins().addCookie("/game/logout", "game_token", gameToken);
                        KwaiHttp.ins().addCookie("/game/logout", "game_id", gameId);
                    }
                }).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                //cookie添加只针对此次请求，请求结束后移除
                KwaiHttp.ins().removeCookie("/game/logout", "game_token");
                KwaiHttp.ins().removeCookie("/game/logout", "game_id");
            }
        }).compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<LogoutResponse>() {
                    @Override
                    public void accept(LogoutResponse logoutResponse) throws Exception {
                        // Only result 1 counts as success. Any other result, like a transport
                        // error, calls onLogoutFailed.
                        if (logoutResponse.getResult() == 1) {
                            if (listenerRef != null && listenerRef.get() != null) {
                                listenerRef.get().onLogoutSuccess();
                            }
                        } else if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onLogoutFailed();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onLogoutFailed();
                        }
                    }
                });
    }

    private final String gameToken;
    private final String gameId;

    private WeakReference<LogoutListener> listenerRef;
}
