/*
 * Bridge handler named setTitle. It reads the title query parameter from the called URL and posts
 * SetTitleEvent, which the user-center presenter uses to set the second view's title.
 */
package com.kwai.sdk.subbus.account.webbridge;

import android.net.Uri;
import android.text.TextUtils;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.rx.RxEventBus;
import com.kwai.sdk.combus.web.BaseWebView;
import com.kwai.sdk.combus.web.bridge.JsBridgeHandler;
import com.kwai.sdk.subbus.account.center.event.SetTitleEvent;

public class SetTitleHandler extends JsBridgeHandler {
    @Override public String getName() {
        return "setTitle";
    }

    @Override public void handle(BaseWebView webView, String url) {
        Logger.info(getName(), "url : " + url);
        try {
            Uri urlParse = Uri.parse(url);
            String title = urlParse.getQueryParameter("title");
            // A missing or empty title posts nothing, and any parse error is logged and swallowed.
            if (!TextUtils.isEmpty(title)){
                RxEventBus.INSTANCE.post(new SetTitleEvent(title));
            }
        } catch (Exception e) {
            Logger.error(getName(), e.getMessage());
        }
    }
}
