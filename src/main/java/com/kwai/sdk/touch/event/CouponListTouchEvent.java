/*
 * Shows a coupon-list popup. The constructor parses the popup's JSON config, and show() packs the
 * coupons, texts and jump target into a bundle for the "view_coupon_tip_list" route. The callback
 * is closed when the route responds, or at once when there is nothing to show.
 */
package com.kwai.sdk.touch.event;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.view.router.KwaiRouter;
import com.kwai.sdk.operation.touch.TouchCallback;
import com.kwai.sdk.operation.touch.TouchEvent;
import com.kwai.sdk.operation.touch.bean.CouponListConfig;
import com.kwai.sdk.operation.touch.bean.TouchPopup;

import java.util.List;

public class CouponListTouchEvent implements TouchEvent {
  public TouchPopup popup;
  private final TouchCallback callback;
  private CouponListConfig couponConfig;

  public CouponListTouchEvent(TouchPopup popup, TouchCallback callback) {
    this.popup = popup;
    this.callback = callback;
    try {
      // A parse failure is only logged and leaves couponConfig null, which show() treats as
      // nothing to display.
      this.couponConfig = new Gson().fromJson(popup.getConfig(), CouponListConfig.class);
    } catch (Exception e) {
      Logger.info("CouponListTouchEvent", "touchPopup.getConfig()  to bean fail");
    }
  }

  @Override
  public void show() {
    // A null or empty coupon list closes the callback without opening a view.
    if (couponConfig == null || couponConfig.getCoupons() == null || couponConfig.getCoupons().size() == 0) {
      callback.close();
      return;
    }
    Bundle bundle = new Bundle();
    // Coupons are serialized back to a JSON array string, since the bundle carries only strings.
    bundle.putString("key_couponList", new Gson().toJson(couponConfig.getCoupons(), new TypeToken<List<Object>>() {
    }.getType()));
    bundle.putString("key_title", couponConfig.getTitle());
    bundle.putString("key_tip", couponConfig.getTip());
    bundle.putString("key_h5_message", popup.getMessage());
    bundle.putString("key_h5", popup.getUrl());
    bundle.putInt("key_jump_type", popup.getJumpType());
    bundle.putString("key_message", couponConfig.getMessage());
    KwaiRouter.getInstance().get("view_coupon_tip_list").with(bundle).request(new KwaiRouter.RouterResponse() {
      @Override
      public void handleResponse(String s) {
        callback.close();
      }
    });
  }
}
