/*
 * The screen contract that the user center presenter drives: it shows the user, loads the tabs,
 * reports an account deletion, and runs a second view with its own title and back step.
 */
package com.kwai.sdk.subbus.account.usercenter.view;

import android.content.Context;

import com.kwai.sdk.subbus.account.center.bean.UserCenterBean;
import com.kwai.sdk.subbus.account.login.bean.User;

/**
 * The user center screen as its presenter drives it.
 */
public interface UserCenterView {

    /**
     * Shows the user's name, head image, certified and adult states.
     */
    void refreshUserInfo(User user);

    /**
     * Shows the tabs; with withBanners true also the banners.
     */
    void onTabsLoaded(UserCenterBean bean, boolean withBanners);

    /**
     * The account was deleted.
     */
    void onAccountDeleted(boolean success);

    /**
     * Gives the presenter an Android Context without tying it to a particular view class.
     */
    Context getContext();

    void setSecondViewTitle(String title);

    /**
     * One back step in the second view.
     */
    void dismissSecondView();

    /**
     * Opens the tab in the second view, at url when it is not empty.
     */
    void openSecondView(UserCenterBean.FloatConfig.FloatItem item, String url);
}
