/*
 * Plugs into retryWhen: each upstream error is flat-mapped through a RetryDelayFunction built from
 * this policy. Its emissions resubscribe the query, and an error from it ends the query. The
 * AtomicInteger is passed in, so the caller keeps a handle on the same count.
 */
package com.kwai.sdk.gatewaypay.ui;

import android.app.Activity;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * retryWhen rule of the order query: every error goes through RetryDelayFunction, which waits
 * longer each time and gives up after maxRetries RetryExceptions. retryCount is shared with it.
 */
class RetryPolicy implements Function<Observable<Throwable>, ObservableSource<?>> {

    final AtomicInteger retryCount;
    final int maxRetries;

    /**
     * @param activity the activity whose order is queried
     */
    RetryPolicy(Activity activity, AtomicInteger retryCount, int maxRetries) {
        this.retryCount = retryCount;
        this.maxRetries = maxRetries;
    }

    @Override
    public ObservableSource<?> apply(@NonNull Observable<Throwable> errors) throws Exception {
        return errors.flatMap(new RetryDelayFunction(this));
    }
}
