/*
 * Gson-mapped form of TouchPopup's config text for a TYPE_COUPON_LIST pop-up; the nested Coupon
 * class maps each element of the coupons array.
 */
package com.kwai.sdk.operation.touch.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Config of a coupon-list pop-up: title, tip, message and the coupons shown.
 */
public class CouponListConfig {
    @SerializedName("title")
    private String title;
    @SerializedName("tip")
    private String tip;
    @SerializedName("message")
    private String message;
    /**
     * Null, not empty, when the JSON has no coupons key, because Gson leaves absent fields unset;
     * code that walks the list must check for that.
     */
    @SerializedName("coupons")
    private List<Coupon> coupons;

    public String getTitle() {
        return title;
    }

    public String getTip() {
        return tip;
    }

    public String getMessage() {
        return message;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    /**
     * One coupon of the list; value in fen.
     */
    public static class Coupon {
        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;
        @SerializedName("value")
        private int value;
        @SerializedName("desc")
        private String desc;
        /**
         * A missing expireTime or value reads as 0, because Gson leaves absent primitive fields at
         * their default.
         */
        @SerializedName("expireTime")
        private long expireTime;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        public String getDesc() {
            return desc;
        }

        public long getExpireTime() {
            return expireTime;
        }
    }
}
