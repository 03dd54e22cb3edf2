/*
 * Receives a user center tab click, with the tab's position and its float config item.
 */
package com.kwai.sdk.subbus.account.usercenter.view;

import com.kwai.sdk.subbus.account.center.bean.UserCenterBean;

/**
 * Clicks on the user center tabs.
 */
public interface UserCenterTabListener {

    void onTabClick(int pos, UserCenterBean.FloatConfig.FloatItem item);
}
