/*
 * Reports how a bind ended: success, or a failure with a code, a message and a detail.
 */
package com.kwai.sdk.subbus.account.bind.callback;

public interface BindCallback {
    void onSuccess();

    void onFailure(int code, String errorMessage, String detail);
}
