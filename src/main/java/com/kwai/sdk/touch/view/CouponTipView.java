/*
 * Fills the coupon tip layout through the TouchFrameView helpers: the title and message hide when
 * empty, and the jump button shows the key_h5_message text and opens key_h5 according to
 * key_jump_type.
 */
package com.kwai.sdk.touch.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Route "view_coupon_tip": a coupon pop-up with its title, message and jump button.
 */
public class CouponTipView extends TouchFrameView {

    public CouponTipView(Activity activity, Bundle params) {
        super(activity, params, "view_coupon_tip");
    }

    @Override
    protected String getLayoutName() {
        return "kwai_touch_coupon_tip";
    }

    @Override
    protected void bindViews() {
        setText("kwai_touch_title", mParams.getString("key_title"));
        setText("kwai_touch_message", mParams.getString("key_message"));
        setText("kwai_touch_jump", mParams.getString("key_h5_message"));
        setJump(findView("kwai_touch_jump"), mParams.getString("key_h5"), mParams.getInt("key_jump_type"));
    }
}
