/*
 * Shows a single-coupon tip. The constructor parses the popup's JSON config into CouponConfig, and
 * show() routes its title and message, along with the popup's link, text and jump type, to
 * "view_coupon_tip". The callback is closed when the route responds, or at once if parsing failed.
 */
package com.kwai.sdk.touch.event;

import android.os.Bundle;

import com.google.gson.Gson;
import com.kwai.sdk.combus.view.router.KwaiRouter;
import com.kwai.sdk.operation.touch.TouchCallback;
import com.kwai.sdk.operation.touch.TouchEvent;
import com.kwai.sdk.operation.touch.bean.CouponConfig;
import com.kwai.sdk.operation.touch.bean.TouchPopup;
import com.kwai.sdk.combus.log.Logger;

public class CouponTouchEvent
    implements TouchEvent {
  private final TouchPopup popup;
  private CouponConfig config;
  private final TouchCallback callback;

  public CouponTouchEvent(TouchPopup popup, TouchCallback callback) {
    this.popup = popup;
    try {
      // Parse failures are only logged; config stays null.
      this.config = new Gson().fromJson(popup.getConfig(), CouponConfig.class);
    } catch (Exception e) {
      Logger.info("CouponTouchEvent", "touchPopup.getConfig()  to bean fail");
    }
    this.callback = callback;
  }

  @Override
  public void show() {
    // Without a config no view is opened, but close is still called so the callback is notified.
    if (config == null) {
      callback.close();
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString("key_title", config.getTitle());
    bundle.putString("key_h5_message", popup.getMessage());
    bundle.putString("key_h5", popup.getUrl());
    bundle.putString("key_message", config.getMessage());
    bundle.putInt("key_jump_type", popup.getJumpType());
    KwaiRouter.getInstance().get("view_coupon_tip").with(bundle).request(new KwaiRouter.RouterResponse() {
      @Override
      public void handleResponse(String s) {
        callback.close();
      }
    });
  }
}
