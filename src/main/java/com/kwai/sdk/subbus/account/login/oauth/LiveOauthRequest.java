/*
 * Builds the extras for a live-scope authorization request that OauthRequest.launchAuthorization
 * sends to the external app. The extras hold the command, app ID, calling package, the fixed scope
 * "live", and a JSON state with the current game ID and access token from KwaiAccountManager.
 */
package com.kwai.sdk.subbus.account.login.oauth;

import android.os.Bundle;

import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.account.login.ui.callback.OauthCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveOauthRequest extends OauthRequest {

    public LiveOauthRequest(OauthCallback callback, String scope) {
        super(callback, scope);
    }

    @Override
    protected Bundle buildRequestBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("kwai_command", "kwai.live");
        bundle.putString("kwai_request_app_id", AppContextHolder.getAppId());
        bundle.putString("kwai_request_calling_package", AppContextHolder.getContext().getPackageName());

        bundle.putString("kwai_request_scope", "live");

        // If a put throws, the exception is only printed, and the state keeps just the entries
        // added before it.
        JSONObject stateJsonObject = new JSONObject();
        try {
            stateJsonObject.put("extra_game_id", KwaiAccountManager.getInstance().getGameId());
            stateJsonObject.put("extra_game_token", KwaiAccountManager.getInstance().getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bundle.putString("kwai_state", stateJsonObject.toString());
        bundle.putString("kwai_request_type", "code");
        Logger.info("GameLiveOauthRequest", "bundle:" + bundle.toString());
        return bundle;
    }
}
