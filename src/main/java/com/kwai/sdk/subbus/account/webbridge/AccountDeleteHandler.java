/*
 * Bridge handler named accountDelete. When the page calls it, it forces a logout through the
 * registered SDK callback and then posts AccountDeletedEvent, which the user-center presenter
 * forwards to its view as onAccountDeleted(true).
 */
package com.kwai.sdk.subbus.account.webbridge;

import android.net.Uri;

import com.kwai.sdk.callback.KwaiSdkCallbackRegistry;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.rx.RxEventBus;
import com.kwai.sdk.combus.web.BaseWebView;
import com.kwai.sdk.combus.web.bridge.JsBridgeHandler;
import com.kwai.sdk.subbus.account.center.event.AccountDeletedEvent;

public class AccountDeleteHandler extends JsBridgeHandler {

    @Override public String getName() {
        return "accountDelete";
    }

    @Override public void handle(BaseWebView webView, String url) {
        Logger.info(getName(), " url : " + url);
        Uri uri = Uri.parse(url);
        KwaiSdkCallbackRegistry.getCallback().forceLogout();
        RxEventBus.INSTANCE.post(new AccountDeletedEvent());

    }
}
