/*
 * Coupon checkout screen shown as a FrameView. The constructor reads product name, price, a JSON
 * coupon list and a statistics type from the Bundle and preselects the first coupon.
 * attachActivity then inflates the layout, wires the click listeners, fills the price fields and
 * applies orientation-specific padding. Tapping the coupon price opens the "view_coupon_list"
 * route and redraws with the coupon it returns; the next button, close button and back key each
 * answer the "view_coupon_desk" route, next with SUCCESS carrying the selected coupon's string
 * form, the other two with CANCEL.
 */
package com.kwai.sdk.subbus.pay.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.statistics.PayStatistics;
import com.kwai.sdk.combus.stat.AccountStatistics;
import com.kwai.sdk.combus.util.ViewUtil;
import com.kwai.sdk.combus.util.AppUtils;
import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.combus.view.FrameView;
import com.kwai.sdk.combus.view.router.KwaiRouter;
import com.kwai.sdk.combus.view.router.KwaiRouterResult;
import com.kwai.sdk.subbus.pay.model.CouponBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponDeskView extends FrameView {
    private static final String TAG = "CouponDeskView";

    private View mRootView;
    private View mDialogView;

    /**
     * Stays null when the bundle is null or the coupon string is empty; the coupon click handler
     * checks for both null and empty.
     */
    private ArrayList<CouponBean> couponList;
    /**
     * Null means no coupon is available; a coupon with useCoupon false means none is applied.
     * Replaced by the result from the coupon list route.
     */
    private CouponBean selectCoupon;
    private int staticsType;
    /**
     * Parameter map for AccountStatistics events, holding only the "type" key.
     */
    private Map<String, String> couponDeskShow;

    /**
     * 商品信息
     */
    private String mProductName = "";
    /**
     * 原价
     */
    private int mProductPrice;
    /**
     * 优惠券
     */
    private String mProduceCoupon;

    private TextView productTV;
    private TextView productPriceTV;
    private TextView couponPriceTV;
    private TextView payPriceTV;
    private View couponHintTV;
    private FrameLayout containerFL;

    /**
     * Recomputed by setContainerPadding on each call and applied to containerFL.
     */
    private int paddingTop, paddingBottom, paddingLeft, paddingRight;

    public CouponDeskView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        if (bundle != null) {
            mProductName = bundle.getString("product_name");
            mProductPrice = bundle.getInt("product_price");
            mProduceCoupon = bundle.getString("product_coupon");
            staticsType = bundle.getInt("key_statics_type");
            Logger.debug(TAG, " mProduceCoupon : " + mProduceCoupon);
            if (!TextUtils.isEmpty(mProduceCoupon)) {
                Gson gson = new Gson();
                // The string is parsed as a JSON array of CouponBean via a TypeToken so Gson
                // builds typed elements rather than maps.
                couponList = gson.fromJson(mProduceCoupon, new TypeToken<List<CouponBean>>() {
                }.getType());
                // A null parse result becomes an empty list so the size check and the click
                // handler see a list.
                if (couponList == null) couponList = new ArrayList<>();
                // An empty list leaves selectCoupon null, which setData shows as "无可用".
                if (couponList.size() > 0) {
                    selectCoupon = couponList.get(0);
                }
            }
        }
        // Built after the bundle is read, so the type is "0" when the bundle or the key is
        // missing.
        couponDeskShow = new HashMap<>();
        couponDeskShow.put("type", String.valueOf(staticsType));
    }

    private void setContainerPadding(boolean landscape) {
        // Landscape: 20dp top and bottom, no side padding, dialog 327dp wide and full height.
        // Portrait: 100dp top and bottom, 24dp sides, dialog full width and content height.
        if (landscape) {
            paddingTop = ViewUtil.dp2px(20);
            paddingBottom = ViewUtil.dp2px(20);
            paddingLeft = 0;
            paddingRight = 0;
            // mDialogView is null until initView runs; attachActivity calls this afterwards so the
            // sizes are applied.
            if (mDialogView != null) {
                ViewGroup.LayoutParams layoutParams = mDialogView.getLayoutParams();
                layoutParams.width = ViewUtil.dp2px(327);
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mDialogView.setLayoutParams(layoutParams);
                mDialogView.setBackgroundResource(ResourceUtil.getDrawableId(AppContextHolder.getContext(), "kwai_tip_bg"));
            }
        } else {
            paddingTop = ViewUtil.dp2px(100);
            paddingBottom = ViewUtil.dp2px(100);
            paddingLeft = ViewUtil.dp2px(24);
            paddingRight = ViewUtil.dp2px(24);
            if (mDialogView != null) {
                ViewGroup.LayoutParams layoutParams = mDialogView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mDialogView.setLayoutParams(layoutParams);
                mDialogView.setBackgroundResource(ResourceUtil.getDrawableId(AppContextHolder.getContext(), "kwai_tip_bg"));
            }
        }
        if (containerFL != null) {
            containerFL.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    private void initView() {
        // Layout and view ids are looked up by name at runtime through ResourceUtil.
        mRootView = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "kwai_coupon_desk_layout"), null);
        containerFL = (FrameLayout) mRootView.findViewById(ResourceUtil.getId(mActivity, "fl_container"));
        mDialogView = mRootView.findViewById(ResourceUtil.getId(mActivity, "dialog_view"));
        ImageView closeIV = (ImageView) mRootView.findViewById(ResourceUtil.getId(mActivity, "iv_close"));
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statistics code 0 marks the close button; onBackPressed reports 2 for the back
                // key.
                PayStatistics.reportCouponDesk(0);
                KwaiRouter.getInstance()
                        .get("view_coupon_desk")
                        .callback(new KwaiRouterResult(KwaiRouterResult.CANCEL, null).toString());
                finish();
            }
        });

        productTV = (TextView) mRootView.findViewById(ResourceUtil.getId(mActivity, "tv_product_name"));
        couponHintTV = mRootView.findViewById(ResourceUtil.getId(mActivity, "tv_coupon_hint"));
        productPriceTV = (TextView) mRootView.findViewById(ResourceUtil.getId(mActivity, "tv_product_price"));
        couponPriceTV = (TextView) mRootView.findViewById(ResourceUtil.getId(mActivity, "tv_coupon_price"));
        couponPriceTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no coupons the tap does nothing and no route is opened.
                if (couponList == null || couponList.isEmpty()) {
                    return;
                }
                // An empty id is sent when nothing is selected.
                String selectCouponId = "";
                if (selectCoupon != null) {
                    selectCouponId = selectCoupon.id;
                }

                AccountStatistics.trackEvent("allin_sdk_coupon_pick_button_click", couponDeskShow);

                KwaiRouter.getInstance()
                        .get("view_coupon_list")
                        .with("product_coupon", mProduceCoupon)
                        .with("select_coupon", selectCouponId)
                        .with("key_statics_type", staticsType)
                        .request(new KwaiRouter.RouterResponse() {
                            @Override
                            public void handleResponse(String result) {
                                // A non-empty result is parsed as a CouponBean and the prices
                                // redrawn; an empty result leaves the selection and display
                                // unchanged.
                                if (!TextUtils.isEmpty(result)) {
                                    Gson gson = new Gson();
                                    selectCoupon = gson.fromJson(result, CouponBean.class);
                                    if (selectCoupon != null) {
                                        setData();
                                    }
                                }
                            }
                        });

            }
        });
        payPriceTV = (TextView) mRootView.findViewById(ResourceUtil.getId(mActivity, "tv_pay_price"));
        TextView nextTV = (TextView) mRootView.findViewById(ResourceUtil.getId(mActivity, "tv_next"));
        nextTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null selection becomes a coupon with useCoupon false, so the SUCCESS payload
                // always carries data and says no coupon is applied.
                if (selectCoupon == null) {
                    selectCoupon = new CouponBean();
                    selectCoupon.useCoupon = false;
                }
                AccountStatistics.trackEvent("allin_sdk_coupon_verification_next_step", couponDeskShow);

                KwaiRouter.getInstance()
                        .get("view_coupon_desk")
                        .callback(new KwaiRouterResult(KwaiRouterResult.SUCCESS, null).setData(selectCoupon.toString()).toString());
                finish();
            }
        });
    }

    private void setData() {
        productTV.setText(mProductName);
        productPriceTV.setText("￥" + AppUtils.formatPrice(mProductPrice));

        // Trace: price 1000 and an applied coupon of 300 give 700; a coupon of 1500 is clamped to
        // 0. No coupon, or useCoupon false, keeps the full price.
        int payPrice = mProductPrice;
        if (selectCoupon == null) {
            couponPriceTV.setTextColor(Color.parseColor("#FF9C9C9C"));
            couponPriceTV.setText("无可用");
            couponPriceTV.setTypeface(Typeface.DEFAULT);

            couponHintTV.setVisibility(View.GONE);
        } else if (selectCoupon.useCoupon) {
            couponPriceTV.setTypeface(Typeface.DEFAULT_BOLD);
            couponPriceTV.setTextColor(Color.parseColor("#FFFE3666"));
            couponPriceTV.setText("-￥" + AppUtils.formatPrice(selectCoupon.value));
            payPrice = Math.max(mProductPrice - selectCoupon.value, 0);
            couponHintTV.setVisibility(View.VISIBLE);
        } else {
            couponPriceTV.setTextColor(Color.parseColor("#FF9C9C9C"));
            couponPriceTV.setText("不使用");
            couponPriceTV.setTypeface(Typeface.DEFAULT);

            couponHintTV.setVisibility(View.GONE);
        }
        String priceLabelStr = "￥" + AppUtils.formatPrice(payPrice);
        SpannableString spannableString = new SpannableString(priceLabelStr);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16, true);
        // The label starts with the currency sign, so the span covers index 0 to 1 and enlarges
        // only that sign to 16dp.
        spannableString.setSpan(sizeSpan, priceLabelStr.indexOf("￥"), priceLabelStr.indexOf("￥") + 1, 0);
        payPriceTV.setText(spannableString);
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);

        // initView must run before setData and setContainerPadding, since both write to views it
        // creates.
        this.mActivity = activity;
        initView();
        setData();
        setContainerPadding(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public View getView() {
        // Null until attachActivity has inflated the layout.
        return mRootView;
    }

    @Override
    public boolean onBackPressed() {
        KwaiRouter.getInstance()
                .get("view_coupon_desk")
                .callback(new KwaiRouterResult(KwaiRouterResult.CANCEL, null).toString());
        PayStatistics.reportCouponDesk(2);
        // Returning true consumes the back key; unlike the close and next buttons, this path sends
        // CANCEL without calling finish.
        return true;
    }
}
