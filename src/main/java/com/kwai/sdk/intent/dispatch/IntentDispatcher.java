/*
 * Singleton that checks an incoming intent's data uri path against each registered SchemeHandler
 * in turn and hands the first match a SchemeRequest built from the intent. Only ActSchemeHandler
 * is registered, in the constructor, and the list is not changed afterwards.
 */
package com.kwai.sdk.intent.dispatch;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.scheme.handler.ActSchemeHandler;
import com.kwai.sdk.scheme.handler.SchemeHandler;
import com.kwai.sdk.scheme.handler.SchemeRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the intents the game passes to KwaiSdk.onNewIntent to the SchemeHandler whose path is the
 * path of the intent's data uri. The SDK's own handlers are registered here.
 */
public class IntentDispatcher {
    private static final String TAG = "IntentDispatcher";

    private final List<SchemeHandler> mHandlers = new ArrayList<>();

    private IntentDispatcher() {
        // Handlers are checked in list order, so when two handlers share a path the earlier one
        // wins.
        mHandlers.add(new ActSchemeHandler());
    }

    public static IntentDispatcher getInstance() {
        return IntentDispatcherHolder.INSTANCE;
    }

    private static class IntentDispatcherHolder {
        private static final IntentDispatcher INSTANCE = new IntentDispatcher();
    }

    /**
     * Intents without a data uri, or with a path no handler takes, are ignored.
     */
    public void dispatch(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        Uri uri = intent.getData();
        for (SchemeHandler handler : mHandlers) {
            // TextUtils.equals treats two nulls as equal, so a uri with no path matches only a
            // handler whose path is null.
            if (TextUtils.equals(handler.getPath(), uri.getPath())) {
                Logger.debug(TAG, "dispatch " + uri + " to " + handler.getClass().getSimpleName());
                handler.handle(new SchemeRequest(intent));
                return;
            }
        }
        Logger.debug(TAG, "no handler for " + uri);
    }
}
