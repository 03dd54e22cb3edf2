/*
 * Holds the latest user center config in one shared instance. fetchUserCenter asks for it through
 * KwaiHttp's GameApi service, with the stream composed by RxSchedulers.ioToMain. A usable answer
 * replaces the stored bean, and then a UserConfigEvent tells listeners to read getUserCenterBean
 * again.
 */
package com.kwai.sdk.combus;

import com.kwai.sdk.combus.bean.UserConfigResponse;
import com.kwai.sdk.combus.event.UserConfigEvent;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.rx.RxEventBus;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.subbus.account.center.bean.UserCenterBean;

import io.reactivex.functions.Consumer;

/**
 * Keeps the user center config of the game server in memory. fetchUserCenter asks the server
 * again and posts UserConfigEvent when the answer (or the failure) is in.
 */
public class UserCenterCache {

    private static final String TAG = "UserCenterCache";

    private static final UserCenterCache INSTANCE = new UserCenterCache();

    /**
     * Written only by fetchUserCenter's success handler. It is volatile so readers on other
     * threads see the replacement.
     */
    private volatile UserCenterBean userCenterBean;

    private UserCenterCache() {
    }

    public static UserCenterCache getInstance() {
        return INSTANCE;
    }

    /**
     * The last config the server gave, or null before the first answer.
     */
    public UserCenterBean getUserCenterBean() {
        return userCenterBean;
    }

    /**
     * A failed fetch (or an answer whose result is not 1) keeps the earlier config; the event is posted either way so that waiters
     * are not left waiting.
     */
    public void fetchUserCenter() {
        Logger.info(TAG, " fetchUserCenter");
        KwaiHttp.ins().getService(GameApi.class)
                .getUserConfig()
                .compose(RxSchedulers.ioToMain())
                .subscribe(new Consumer<UserConfigResponse>() {
                    @Override
                    public void accept(UserConfigResponse response) throws Exception {
                        Logger.info(TAG, " user config : " + response);
                        // All three checks must pass. A null response, a result other than 1, or a
                        // missing user_center each leave the old bean in place.
                        if (response != null && response.isSuccess() && response.getUserCenter() != null) {
                            userCenterBean = response.getUserCenter();
                        }
                        // Posted even when nothing changed, so a listener cannot tell from the
                        // event alone whether a new config arrived.
                        RxEventBus.INSTANCE.post(new UserConfigEvent());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info(TAG, " fetchUserCenter fail : " + throwable);
                        // Failures are logged at info level, not error, and carry no detail in the
                        // event.
                        RxEventBus.INSTANCE.post(new UserConfigEvent());
                    }
                });
    }
}
