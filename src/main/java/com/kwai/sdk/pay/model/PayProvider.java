/*
 * Gson reads it from the cashier desk's providers list in GatewayPay, and Parcelable lets it
 * travel in Intents and Bundles. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.kwai.sdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 支付渠道 (e.g. WECHAT / ALIPAY) and the way it pays (e.g. H5), as the cashier desk lists them.
 */
public class PayProvider implements Parcelable {

    /**
     * No provider picked. Compared by identity.
     */
    public static final PayProvider EMPTY = new PayProvider("", "");

    @SerializedName("payProvider")
    @Expose
    private String payProvider;

    @SerializedName("payMethod")
    @Expose
    private String payMethod;

    public PayProvider(String payProvider, String payMethod) {
        this.payProvider = payProvider;
        this.payMethod = payMethod;
    }

    /**
     * Reads in the order writeToParcel writes, provider first and then method; changing one side
     * breaks the other.
     */
    protected PayProvider(Parcel in) {
        payProvider = in.readString();
        payMethod = in.readString();
    }

    public static final Creator<PayProvider> CREATOR = new Creator<PayProvider>() {
        @Override
        public PayProvider createFromParcel(Parcel in) {
            // A parcelled EMPTY comes back as a new object, so identity checks against EMPTY fail
            // after unparcelling.
            return new PayProvider(in);
        }

        @Override
        public PayProvider[] newArray(int size) {
            return new PayProvider[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(payProvider);
        parcel.writeString(payMethod);
    }

    public String getPayProvider() {
        return payProvider;
    }

    public String getPayMethod() {
        return payMethod;
    }

    @Override
    public String toString() {
        return "PayProvider{" +
                "payProvider='" + payProvider + '\'' +
                ", payMethod='" + payMethod + '\'' +
                '}';
    }
}
