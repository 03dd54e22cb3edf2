/*
 * Holds the coupons and payment providers offered at the cashier desk, together with the user's
 * current choice of each. The constructor preselects the first coupon and the first provider, and
 * the select and clear methods change those choices afterwards. The object travels between
 * components as a Parcelable, and toExposedJson sends only the two selections.
 */
package com.kwai.sdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.subbus.pay.model.CouponBean;

import java.util.List;

public class CashierDeskInfo implements Parcelable {

    /**
     * With serialize = false the list is still read by Gson but never written, so toExposedJson
     * leaves it out.
     */
    @Expose(serialize = false)
    @SerializedName("coupons")
    private List<CouponBean> couponList;

    @SerializedName("providers")
    @Expose(serialize = false)
    private List<PayProvider> providerList;

    @SerializedName("selectCoupon")
    @Expose
    private CouponBean selectCoupon;

    @SerializedName("selectProvider")
    @Expose
    private PayProvider selectProvider;

    /**
     * Empty or null lists leave the matching selection null; otherwise element 0 becomes the
     * default choice.
     */
    public CashierDeskInfo(List<CouponBean> couponList, List<PayProvider> providerList) {
        this.couponList = couponList;
        this.providerList = providerList;

        Logger.d("CashierDeskInfo", "couponList : " + couponList);
        if ((couponList != null && couponList.size() > 0)) {
            selectCoupon = couponList.get(0);
            Logger.d("CashierDeskInfo", "selectCoupon : " + selectCoupon);
        }

        Logger.d("CashierDeskInfo", "providerList : " + providerList);
        if (providerList != null && providerList.size() > 0) {
            selectProvider = providerList.get(0);
        }
    }

    /**
     * Fields must be read in the same order that writeToParcel writes them: coupons, providers,
     * then the two selections.
     */
    protected CashierDeskInfo(Parcel in) {
        couponList = in.createTypedArrayList(CouponBean.CREATOR);
        providerList = in.createTypedArrayList(PayProvider.CREATOR);
        selectCoupon = in.readParcelable(CouponBean.class.getClassLoader());
        selectProvider = in.readParcelable(PayProvider.class.getClassLoader());
    }

    public static final Creator<CashierDeskInfo> CREATOR = new Creator<CashierDeskInfo>() {
        @Override
        public CashierDeskInfo createFromParcel(Parcel in) {
            return new CashierDeskInfo(in);
        }

        @Override
        public CashierDeskInfo[] newArray(int size) {
            return new CashierDeskInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(couponList);
        parcel.writeTypedList(providerList);
        parcel.writeParcelable(selectCoupon, flags);
        parcel.writeParcelable(selectProvider, flags);
    }

    public boolean isProvidersEmpty() {
        return providerList == null || providerList.size() == 0;
    }

    public List<CouponBean> getCouponList() {
        return couponList;
    }

    public CouponBean getSelectCoupon() {
        return selectCoupon;
    }

    public List<PayProvider> getProviderList() {
        return providerList;
    }

    public PayProvider getSelectProvider() {
        return selectProvider;
    }

    /**
     * Every coupon is compared, so when several share the id the last match is kept; when none
     * match, the previous selection stays.
     */
    public void selectCouponById(String couponId) {
        if (couponList != null && couponList.size() != 0) {
            for (CouponBean couponBean : couponList) {
                if (couponBean.id.equals(couponId)) {
                    selectCoupon = couponBean;
                }
            }
        }
    }

    public void clearSelectedCoupon() {
        selectCoupon = null;
    }

    public void setSelectProvider(PayProvider selectProvider) {
        this.selectProvider = selectProvider;
    }

    public String toExposedJson() {
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
                .toJson(this);
    }

    @Override
    public String toString() {
        return "CashierDeskInfo{" +
                "couponList=" + couponList +
                ", providerList=" + providerList +
                ", selectCoupon=" + selectCoupon +
                ", selectProvider=" + selectProvider +
                '}';
    }
}
