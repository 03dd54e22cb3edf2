/*
 * Holds one coupon and carries it in two forms. The Parcel form passes it between Android
 * components, and the Gson JSON from toString forms the coupon screens' text answers. Both forms
 * carry all six fields.
 */
package com.kwai.sdk.subbus.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 优惠券. Amounts are in fen (分), like the product price.
 * toString gives the coupon's JSON, which the coupon screens pass to each other as text.
 */
public class CouponBean implements Parcelable {

    /**
     * Compared with the desk's selected coupon id to mark the chosen row; it is null in the
     * no-coupon answer.
     */
    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("name")
    @Expose
    public String name;

    /**
     * 抵扣金额
     */
    @SerializedName("value")
    @Expose
    public int value;

    /**
     * 使用门槛，订单金额不低于此值才可用
     */
    @SerializedName("threshold")
    @Expose
    public int threshold;

    /**
     * 过期时间，毫秒
     */
    @SerializedName("expireTime")
    @Expose
    public long expireTime;

    /**
     * 是否使用该券; false means the player pays without a coupon.
     */
    @SerializedName("useCoupon")
    @Expose
    public boolean useCoupon = true;

    public CouponBean() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    protected CouponBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        value = in.readInt();
        threshold = in.readInt();
        expireTime = in.readLong();
        // The boolean travels as one byte: 1 for true, 0 for false.
        useCoupon = in.readByte() != 0;
    }

    public static final Creator<CouponBean> CREATOR = new Creator<CouponBean>() {
        @Override
        public CouponBean createFromParcel(Parcel in) {
            return new CouponBean(in);
        }

        @Override
        public CouponBean[] newArray(int size) {
            return new CouponBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeInt(value);
        parcel.writeInt(threshold);
        parcel.writeLong(expireTime);
        parcel.writeByte((byte) (useCoupon ? 1 : 0));
    }

    @Override
    public String toString() {
        // A bare new CouponBean() has a null id and name and zero numbers, with useCoupon true
        // unless changed. Gson leaves null fields out of the JSON by default.
        return new Gson().toJson(this);
    }
}
