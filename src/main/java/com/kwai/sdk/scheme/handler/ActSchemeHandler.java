/*
 * Handles "/gameCenter" scheme requests by passing their URI to the TouchEventManager. If the SDK
 * is not yet initialized, it subscribes on the main thread to KwaiInitEvent and dispatches on the
 * first event, then drops the subscription. The pending subscription is held in a static field
 * shared by all instances.
 */
package com.kwai.sdk.scheme.handler;

import com.kwai.sdk.combus.init.KwaiInitEvent;
import com.kwai.sdk.combus.init.KwaiSdkInitHelper;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.rx.RxEventBus;
import com.kwai.sdk.operation.touch.TouchEventManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ActSchemeHandler implements SchemeHandler {

  @Override
  public String getPath() {
    return "/gameCenter";
  }

  @Override
  public void handle(final SchemeRequest schemeRequest) {
    // Requests without data are ignored and never dispatched.
    if (schemeRequest.getData() == null) {
      return;
    }

    if (!KwaiSdkInitHelper.isInitialized()) {
      initSubscription = RxEventBus.INSTANCE.observe(KwaiInitEvent.class, RxEventBus.THREAD_MAIN).subscribe(new Consumer<KwaiInitEvent>() {
        @Override
        public void accept(KwaiInitEvent kwaiInitEvent) throws Exception {
          Logger.debug("ActSchemeHandler", " KwaiInitEvent : ");
          // Disposing inside the callback makes the subscription one-shot, so later init events do
          // not dispatch again.
          if (initSubscription != null && !initSubscription.isDisposed()) {
            initSubscription.dispose();
          }
          initSubscription = null;
          dispatch(schemeRequest);
        }
      });
    } else {
      dispatch(schemeRequest);
    }

  }

  private void dispatch(SchemeRequest schemeRequest) {
    Logger.info("ActSchemeHandler", " info :" + schemeRequest);
    TouchEventManager.getInstance().dispatch(schemeRequest.getUri());
  }

  private static Disposable initSubscription;

}
