/*
 * Builds the coupon-list pop-up from its Bundle. Texts and the jump button go through the
 * TouchFrameView helpers. The coupon list arrives as one JSON string, which Gson turns into Coupon
 * objects, and each coupon becomes its own row in a single container.
 */
package com.kwai.sdk.touch.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.operation.touch.bean.CouponListConfig;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Route "view_coupon_tip_list": a pop-up listing coupons (name, value in yuan, description and
 * expiry), with its title, tip, message and jump button.
 */
public class CouponTipListView extends TouchFrameView {

    public CouponTipListView(Activity activity, Bundle params) {
        super(activity, params, "view_coupon_tip_list");
    }

    @Override
    protected String getLayoutName() {
        return "kwai_touch_coupon_tip_list";
    }

    @Override
    protected void bindViews() {
        setText("kwai_touch_title", mParams.getString("key_title"));
        setText("kwai_touch_tip", mParams.getString("key_tip"));
        setText("kwai_touch_message", mParams.getString("key_message"));
        setText("kwai_touch_jump", mParams.getString("key_h5_message"));
        setJump(findView("kwai_touch_jump"), mParams.getString("key_h5"), mParams.getInt("key_jump_type"));
        // The JSON array under key_couponList becomes a typed list; the anonymous TypeToken
        // subclass carries the element type, so Gson builds Coupon objects rather than plain maps.
        List<CouponListConfig.Coupon> coupons = new Gson().fromJson(mParams.getString("key_couponList"),
                new TypeToken<List<CouponListConfig.Coupon>>() {
                }.getType());
        ViewGroup list = (ViewGroup) findView("kwai_touch_coupons");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Each value is divided by 100 and trailing zeros are dropped: 1050 shows as ¥10.5 and
        // 1000 as ¥10. An expire time of 0 or less leaves the date empty; that text is set
        // directly, so the view stays visible, unlike with the base setText helper, which hides
        // empty text.
        for (CouponListConfig.Coupon coupon : coupons) {
            // Rows are inflated against the container so its layout params apply, but they are not
            // attached (false); addView below appends each one in list order.
            View item = LayoutInflater.from(mActivity)
                    .inflate(ResourceUtil.getLayoutId(mActivity, "kwai_touch_coupon_item"), list, false);
            ((TextView) item.findViewById(ResourceUtil.getId(mActivity, "kwai_coupon_name"))).setText(coupon.getName());
            ((TextView) item.findViewById(ResourceUtil.getId(mActivity, "kwai_coupon_value")))
                    .setText("¥" + new BigDecimal(coupon.getValue()).movePointLeft(2).stripTrailingZeros().toPlainString());
            ((TextView) item.findViewById(ResourceUtil.getId(mActivity, "kwai_coupon_desc"))).setText(coupon.getDesc());
            ((TextView) item.findViewById(ResourceUtil.getId(mActivity, "kwai_coupon_expire")))
                    .setText(coupon.getExpireTime() > 0 ? "有效期至 " + format.format(new Date(coupon.getExpireTime())) : "");
            list.addView(item);
        }
    }
}
