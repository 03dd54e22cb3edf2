/*
 * Singleton that, while an account is logged in, requests the game server's user status for that
 * account's login type once per syncStatus call. On a successful answer it publishes the addiction
 * info to DataCenter under "addiction"; a failed request or an unsuccessful answer is only logged
 * and leaves DataCenter untouched.
 */
package com.kwai.sdk.combus;

import com.kwai.sdk.combus.bean.UserStatusBean;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.account.login.GameToken;

import io.reactivex.functions.Consumer;

/**
 * 同步防沉迷状态: asks the game server for the user status (GameApi.getUserStatus) of the logged-in
 * account's type and passes its AddictionInfo to DataCenter's "addiction" key.
 */
public class AntiAddictSyncManager {

    private static final String TAG = "AntiAddictSyncManager";

    private static final AntiAddictSyncManager INSTANCE = new AntiAddictSyncManager();

    private AntiAddictSyncManager() {
    }

    public static AntiAddictSyncManager getInstance() {
        return INSTANCE;
    }

    public void syncStatus() {
        GameToken loginInfo = KwaiAccountManager.getInstance().getLoginInfo();
        // No request is sent unless the account manager reports a login and also holds the
        // GameToken whose login type picks the status to query.
        if (!KwaiAccountManager.getInstance().isLoggedIn() || loginInfo == null) {
            Logger.error(TAG, "syncStatus: not logged in");
            return;
        }
        // The Disposable from subscribe is dropped, so each call starts a new request that cannot
        // be cancelled from here.
        KwaiHttp.ins().getService(GameApi.class).getUserStatus(loginInfo.getLoginType())
                .compose(RxSchedulers.<UserStatusBean>applySchedulers())
                .subscribe(new Consumer<UserStatusBean>() {
                    @Override
                    public void accept(UserStatusBean bean) throws Exception {
                        Logger.debug(TAG, "user status : " + bean + " " + bean.getAddictionInfo());
                        if (bean.isSuccess()) {
                            DataCenter.notifyDataChanged("addiction", bean.getAddictionInfo(), true);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, "syncStatus failed: " + throwable.getMessage());
                    }
                });
    }
}
