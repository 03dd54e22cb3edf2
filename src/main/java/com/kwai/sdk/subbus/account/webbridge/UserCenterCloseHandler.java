/*
 * Bridge handler named usercenterclose. Each call posts UserCenterCloseEvent and ignores the URL,
 * and the user-center presenter answers by finishing its Activity when the view's context is one.
 */
package com.kwai.sdk.subbus.account.webbridge;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.rx.RxEventBus;
import com.kwai.sdk.combus.web.BaseWebView;
import com.kwai.sdk.combus.web.bridge.JsBridgeHandler;
import com.kwai.sdk.subbus.account.center.event.UserCenterCloseEvent;

public class UserCenterCloseHandler extends JsBridgeHandler {
    @Override public String getName() {
        return "usercenterclose";
    }

    @Override public void handle(BaseWebView webView, String url) {
        Logger.info(getName(), "url : " + url);
        RxEventBus.INSTANCE.post(new UserCenterCloseEvent());
    }
}
