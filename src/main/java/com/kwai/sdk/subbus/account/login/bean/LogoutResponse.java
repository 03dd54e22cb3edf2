package com.kwai.sdk.subbus.account.login.bean;

import com.kwai.sdk.combus.bean.KwaiCommomResponse;

/**
 * The game server's answer to a logout.
 */
public class LogoutResponse extends KwaiCommomResponse {
}
