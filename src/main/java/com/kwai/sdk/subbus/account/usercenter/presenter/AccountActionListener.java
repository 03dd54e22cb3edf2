package com.kwai.sdk.subbus.account.usercenter.presenter;

import com.kwai.sdk.subbus.account.center.bean.UserCenterBean;

/**
 * What the user center view and its second view ask of the presenter.
 */
public interface AccountActionListener {

    /**
     * Subscribes to the user center events and shows the user and the tabs.
     */
    void init();

    /**
     * Drops every subscription made by init.
     */
    void release();

    /**
     * Reports that the item's red dot was seen.
     */
    void reportRedDot(UserCenterBean.FloatConfig.FloatItem item);

    /**
     * Binds the current (anonymous) account.
     */
    void onBindAccount();
}
