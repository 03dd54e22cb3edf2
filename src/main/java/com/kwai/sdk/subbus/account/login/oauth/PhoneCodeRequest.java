/*
 * Requests an SMS verification code for a phone number and tracks, per number, when a code was
 * last sent successfully. sendPhoneCode shows a loading view and calls the account service with
 * fixed request arguments and the +86 country code. On success it records the send time, and it
 * reports the outcome to a weakly held PhoneCodeCallback. The static helpers let other code
 * enforce a resend wait by reading that shared map.
 */
package com.kwai.sdk.subbus.account.login.oauth;

import android.app.Activity;
import android.text.TextUtils;

import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.net.NetParamsProvider;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.combus.util.AppUtils;
import com.kwai.sdk.combus.view.LoadingView;
import com.kwai.sdk.subbus.account.AccountService;
import com.kwai.sdk.subbus.account.login.bean.MobileCodeRequestResultBean;
import com.kwai.sdk.subbus.account.login.ui.callback.PhoneCodeCallback;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneCodeRequest {
    private final String phone;
    /**
     * Shared by all instances and keyed by phone number; each value is System.currentTimeMillis()
     * at a successful send. A null phone throws NullPointerException here, because
     * ConcurrentHashMap rejects null keys.
     */
    protected static Map<String, Long> lastSendTimes = new ConcurrentHashMap<>();
    private final WeakReference<PhoneCodeCallback> callbackRef;
    private LoadingView loadingView;

    public PhoneCodeRequest(String phone, PhoneCodeCallback callback) {
        this.callbackRef = new WeakReference<PhoneCodeCallback>(callback);
        this.phone = phone;
    }

    /**
     * True within 60,000 ms of the last send, inclusive. For a send at 1,000,000 it is true at
     * 1,060,000 and false at 1,060,001.
     */
    public static boolean isRecentlySent(String phone) {
        if (lastSendTimes.get(phone) == null) {
            return false;
        }
        return System.currentTimeMillis() - lastSendTimes.get(phone) <= 60000L;
    }

    /**
     * Returns 0 when no send has been recorded, so callers can treat a missing entry as a send
     * long ago.
     */
    public static Long getLastSendTime(String phoneNumber) {
        if (lastSendTimes.get(phoneNumber) == null) {
            return 0L;
        }
        return lastSendTimes.get(phoneNumber);
    }

    public static void clearLastSendTime(String phoneNumber) {
        lastSendTimes.remove(phoneNumber);
    }


    public void sendPhoneCode() {

        showLoading();
        KwaiHttp.ins().getService(AccountService.class)
                .requestMobileCode(NetParamsProvider.getCommonParams(), "kuaishou.oauth", "53", "+86", phone)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<MobileCodeRequestResultBean>() {
                    @Override
                    public void accept(MobileCodeRequestResultBean result) throws Exception {
                        if (callbackRef.get() != null) {
                            if (!result.isSuccess()) {
                                String errorMsg = result.getErrorMsg();
                                callbackRef.get().onSendFailure(result.getResult(), TextUtils.isEmpty(errorMsg) ? "" : errorMsg);
                                hideLoading();
                                return;
                            }
                            // The time is recorded only while the callback is still reachable. If
                            // the callback has been collected, the send is not tracked.
                            lastSendTimes.put(phone, System.currentTimeMillis());
                            callbackRef.get().onSendSuccess();
                        }
                        hideLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error("GamePhoneCodeRequest", " exception :" + throwable.getMessage());
                        if (callbackRef.get() != null) {
                            callbackRef.get().onSendFailure(KwaiErrorCode.CODE_HTTP_ERROR_NETWORK, "");
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * Like showLoading, it touches loadingView only inside a runnable passed to
     * AppUtils.runOnUiThread. With no top activity, the view reference is left in place.
     */
    protected final void hideLoading() {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity topActivity = ActivityTracker.getInstance().getTopActivity();
                if (topActivity == null) {
                    return;
                }
                if (loadingView != null) {
                    loadingView.removeSelf();
                    loadingView = null;
                }
            }
        });
    }

    protected final void showLoading() {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity topActivity = ActivityTracker.getInstance().getTopActivity();
                if (topActivity == null) {
                    return;
                }
                // A second show before a hide keeps the existing view instead of stacking another.
                if (loadingView == null) {
                    loadingView = LoadingView.show(ActivityTracker.getInstance().getTopActivity(), false);
                }
            }
        });
    }

}
