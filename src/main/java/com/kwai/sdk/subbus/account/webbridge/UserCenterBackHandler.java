/*
 * Bridge handler named userCenterBack. Each call posts UserCenterBackEvent and ignores the URL,
 * and the user-center presenter answers by dismissing its second view.
 */
package com.kwai.sdk.subbus.account.webbridge;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.rx.RxEventBus;
import com.kwai.sdk.combus.web.BaseWebView;
import com.kwai.sdk.combus.web.bridge.JsBridgeHandler;
import com.kwai.sdk.subbus.account.center.event.UserCenterBackEvent;

public class UserCenterBackHandler extends JsBridgeHandler {
    @Override public String getName() {
        return "userCenterBack";
    }

    @Override public void handle(BaseWebView webView, String url) {
        Logger.info(getName(), "url : " + url);
        RxEventBus.INSTANCE.post(new UserCenterBackEvent());
    }
}
