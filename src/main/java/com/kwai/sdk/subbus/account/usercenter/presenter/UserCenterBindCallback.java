/*
 * Receives the result of a bind started from the user center. On success it reads the current user
 * from KwaiAccountManager and passes it to the presenter's view, which it reaches through the
 * presenter's mView field. On failure it only logs the details.
 */
package com.kwai.sdk.subbus.account.usercenter.presenter;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.account.bind.callback.BindCallback;

/**
 * Result of the bind started from the user center: on success the presenter's view shows the
 * bound user again.
 */
public class UserCenterBindCallback implements BindCallback {

    private static final String TAG = "UserCenterBindCallback";

    private final UserCenterPresenter presenter;

    public UserCenterBindCallback(UserCenterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess() {
        Logger.info(TAG, " bind success");
        // The user is read when the callback runs, so the view shows the account as it stands
        // after binding.
        presenter.mView.refreshUserInfo(KwaiAccountManager.getInstance().getUser());
    }

    @Override
    public void onFailure(int code, String errorMessage, String detail) {
        // Nothing in the view changes on failure; the code, message and detail only go to the log.
        Logger.info(TAG, " bind fail code : " + code + " , msg : " + errorMessage + " , detail : " + detail);
    }
}
