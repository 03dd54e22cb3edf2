package com.kwai.sdk.subbus.account.login.bean;

import com.kwai.sdk.combus.bean.KwaiCommomResponse;

/**
 * The answer to a request for a mobile verification code.
 */
public class MobileCodeRequestResultBean extends KwaiCommomResponse {
}
