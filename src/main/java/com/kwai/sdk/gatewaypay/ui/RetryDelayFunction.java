/*
 * Decides, for each error coming from retryWhen, whether the order query runs again. A
 * RetryException increments the shared counter and is passed through as an error once the count
 * exceeds maxRetries; otherwise a value is emitted after counter+1 seconds.
 */
package com.kwai.sdk.gatewaypay.ui;

import androidx.annotation.NonNull;

import com.kwai.sdk.combus.net.RetryException;
import com.kwai.sdk.combus.log.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

class RetryDelayFunction implements Function<Throwable, ObservableSource<?>> {

  final RetryPolicy policy;

  RetryDelayFunction(RetryPolicy policy) {
    this.policy = policy;
  }

  @Override
  public ObservableSource<?> apply(@NonNull Throwable throwable) throws Exception {
    Logger.info("GatewayH5PayActivity", " retryCount.get() :" + policy.retryCount.get());
    // Because of the short-circuit, other errors do not advance the counter. With maxRetries 1:
    // the first unpaid result gives count 1 and a 2 s delay, and the second gives count 2 > 1, so
    // the error is passed on.
    if (throwable instanceof RetryException && policy.retryCount.incrementAndGet() > policy.maxRetries) {
      return Observable.error(throwable);
    } else {
      return Observable.just("").delay(policy.retryCount.get() + 1, TimeUnit.SECONDS);
    }
  }
}
