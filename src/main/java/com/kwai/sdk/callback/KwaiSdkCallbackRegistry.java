/*
 * Holds one process-wide SDK callback and tells it when privacy consent is given. setCallback
 * replaces the callback and drops any earlier event subscription first. If consent already exists,
 * it fires onPrivacyAgree(false) at once; otherwise it waits for a PrivacyAgreeEvent on the main
 * thread and forwards that event's userClick flag. getCallback never returns null, because a null
 * input is swapped for EMPTY.
 */
package com.kwai.sdk.callback;

import androidx.annotation.NonNull;

import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.combus.event.PrivacyAgreeEvent;
import com.kwai.sdk.combus.rx.RxEventBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class KwaiSdkCallbackRegistry {

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static KwaiSdkCallbackRegistry instance;

    private KwaiSdkCallback callback = KwaiSdkCallback.EMPTY;
    private CompositeDisposable disposables;

    private KwaiSdkCallbackRegistry() {

    }

    public static KwaiSdkCallbackRegistry getInstance() {
        if (instance == null) {
            synchronized (KwaiSdkCallbackRegistry.class) {
                if (instance == null) {
                    instance = new KwaiSdkCallbackRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Ends the pending privacy-event subscription, so a replaced callback is no longer notified;
     * nulling it lets the next setCallback start fresh.
     */
    private void clearDisposable() {
        if (disposables != null) {
            if (!disposables.isDisposed()) {
                disposables.dispose();
            }
        }
        disposables = null;
    }

    @NonNull
    public static KwaiSdkCallback getCallback() {
        return KwaiSdkCallbackRegistry.getInstance().callback;
    }

    public void setCallback(final KwaiSdkCallback input) {
        // Runs before the null check, so clearing the callback also stops a pending listener.
        clearDisposable();
        if (input == null) {
            callback = KwaiSdkCallback.EMPTY;
            return;
        }
        this.callback = input;
        if (InnerSdk.isAgreePrivacy()) {
            // false marks consent that existed before registration, not a user click seen by the
            // listener below.
            callback.onPrivacyAgree(false);
        } else {
            disposables = new CompositeDisposable();
            disposables.add(RxEventBus.INSTANCE.observe(PrivacyAgreeEvent.class, RxEventBus.THREAD_MAIN)
                    .subscribe(new Consumer<PrivacyAgreeEvent>() {
                        @Override
                        public void accept(PrivacyAgreeEvent event) throws Exception {
                            if (callback != null) {
                                callback.onPrivacyAgree(event.userClick);
                            }
                        }
                    }));
        }
    }

}
