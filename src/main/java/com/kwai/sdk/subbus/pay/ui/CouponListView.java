/*
 * Builds the coupon picking screen from two bundle strings: product_coupon, a JSON list of
 * CouponBean, and select_coupon, the id to tick. attachActivity inflates the layout and adds one
 * clickable row per coupon. Every way out (a row, the not-use row, the back label or the back key)
 * sends one string through the view_coupon_list route.
 */
package com.kwai.sdk.subbus.pay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kwai.sdk.combus.util.AppUtils;
import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.combus.view.FrameView;
import com.kwai.sdk.combus.view.router.KwaiRouter;
import com.kwai.sdk.subbus.pay.model.CouponBean;

import java.util.List;

/**
 * The coupons the cashier desk offers (route "view_coupon_list"). Answers the desk with the
 * picked coupon's JSON, a coupon with useCoupon false for "no coupon", or "" to keep the desk's
 * choice (back).
 */
public class CouponListView extends FrameView {
    private View mRootView;
    private List<CouponBean> couponList;
    private String selectCouponId;

    public CouponListView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        // An empty or missing product_coupon leaves couponList null, and the screen then shows
        // only the back and not-use controls.
        String coupons = mParams.getString("product_coupon");
        selectCouponId = mParams.getString("select_coupon");
        if (!TextUtils.isEmpty(coupons)) {
            // TypeToken keeps the generic element type, so Gson builds CouponBean objects rather
            // than maps.
            couponList = new Gson().fromJson(coupons, new TypeToken<List<CouponBean>>() {
            }.getType());
        }
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        mRootView = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "kwai_coupon_list_layout"), null);
        mRootView.findViewById(ResourceUtil.getId(mActivity, "tv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer("");
            }
        });
        mRootView.findViewById(ResourceUtil.getId(mActivity, "tv_not_use")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh coupon with useCoupon false; its id and name stay null and its value 0,
                // so the answer names no coupon at all.
                CouponBean notUse = new CouponBean();
                notUse.useCoupon = false;
                answer(notUse.toString());
            }
        });
        LinearLayout listLL = (LinearLayout) mRootView.findViewById(ResourceUtil.getId(mActivity, "ll_coupon_list"));
        if (couponList != null) {
            for (final CouponBean coupon : couponList) {
                TextView itemTV = new TextView(mActivity);
                itemTV.setPadding(0, 24, 0, 24);
                // The selected coupon gets a tick. TextUtils.equals treats two nulls as equal, so
                // with no select_coupon a coupon whose id is null would be ticked.
                itemTV.setText((TextUtils.equals(coupon.id, selectCouponId) ? "✓ " : "")
                        + coupon.name + "  -￥" + AppUtils.formatPrice(coupon.value));
                itemTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answer(coupon.toString());
                    }
                });
                listLL.addView(itemTV);
            }
        }
    }

    /**
     * Answers the route first, then calls finish to close the screen.
     */
    private void answer(String result) {
        KwaiRouter.getInstance().get("view_coupon_list").callback(result);
        finish();
    }

    @Override
    public View getView() {
        return mRootView;
    }

    @Override
    public boolean onBackPressed() {
        // The back key sends the same empty answer as the back label, but does not call finish
        // here.
        KwaiRouter.getInstance().get("view_coupon_list").callback("");
        return true;
    }
}
