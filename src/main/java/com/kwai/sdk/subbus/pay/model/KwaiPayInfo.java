/*
 * Carries the game's pay request through the cashier desk to a pay plugin. Every field but
 * payProvider is serialized by Gson under its SerializedName key, while payProvider is transient
 * and so skipped by Gson. Getters and setters are plain, except setPayProvider, which keeps that
 * field non-null.
 */
package com.kwai.sdk.subbus.pay.model;

import com.google.gson.annotations.SerializedName;
import com.kwai.sdk.pay.model.PayProvider;

/**
 * 游戏传入的支付参数
 * <p/>
 * Prices are in fen (分). The game server creates the order from these fields; the pay provider
 * is not sent, it is the one the player picked at the cashier desk (EMPTY until then).
 */
public class KwaiPayInfo {

    /**
     * 游戏订单号
     */
    @SerializedName("orderId")
    private String orderId;

    @SerializedName("productId")
    private String productId;

    @SerializedName("productName")
    private String productName;

    @SerializedName("productDesc")
    private String productDesc;

    /**
     * 单价，单位分
     */
    @SerializedName("price")
    private int price;

    /**
     * Defaults to 1. Gson builds this class through its implicit no-argument constructor, so a
     * parsed object also keeps 1 when count is absent from the JSON.
     */
    @SerializedName("count")
    private int count = 1;

    @SerializedName("serverId")
    private String serverId;

    @SerializedName("serverName")
    private String serverName;

    @SerializedName("roleId")
    private String roleId;

    @SerializedName("roleName")
    private String roleName;

    /**
     * 透传参数，支付结果通知时原样返回给游戏服务器
     */
    @SerializedName("extension")
    private String extension;

    @SerializedName("notifyUrl")
    private String notifyUrl;

    @SerializedName("sign")
    private String sign;

    /**
     * Because the field is transient, Gson neither reads nor writes it, so a KwaiPayInfo parsed
     * from JSON still starts at PayProvider.EMPTY through this initializer.
     */
    private transient PayProvider payProvider = PayProvider.EMPTY;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * In fen: a price of 600 is 6.00 yuan.
     */
    public int getPrice() {
        return price;
    }

    /**
     * No check is made here: zero or negative prices are stored as given.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    /**
     * Kept as given; this class neither computes nor verifies it.
     */
    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Never null: EMPTY when no provider was picked.
     */
    public PayProvider getPayProvider() {
        return payProvider;
    }

    public void setPayProvider(PayProvider payProvider) {
        // Null is replaced by EMPTY here, which keeps the getter's promise. The field initializer
        // covers the case where this setter is never called.
        this.payProvider = payProvider == null ? PayProvider.EMPTY : payProvider;
    }

    @Override
    public String toString() {
        // sign is not part of this text; payProvider is, by its own toString.
        return "KwaiPayInfo{" +
                "orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", price=" + price +
                ", count=" + count +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", extension='" + extension + '\'' +
                ", notifyUrl='" + notifyUrl + '\'' +
                ", payProvider=" + payProvider +
                '}';
    }
}
