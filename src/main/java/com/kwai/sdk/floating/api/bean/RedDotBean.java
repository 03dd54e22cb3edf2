/*
 * Gson model of the red dot answer: a status plus a list of counts keyed by tab key, filled
 * through the SerializedName fields. Fields absent from the JSON keep their Java defaults, status
 * 0 and items null, so callers check both.
 */
package com.kwai.sdk.floating.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of RedDotService.getRedDot. Only status 1 carries red dots.
 */
public class RedDotBean {

    @SerializedName("status")
    private int status;

    @SerializedName("items")
    private List<RedDotItem> items;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<RedDotItem> getItems() {
        return items;
    }

    public void setItems(List<RedDotItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "RedDotBean{status=" + status + ", items=" + items + '}';
    }

    /**
     * The red dot count of the tab with this key.
     */
    public static class RedDotItem {

        @SerializedName("key")
        private String key;

        @SerializedName("value")
        private int value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "RedDotItem{key='" + key + "', value=" + value + '}';
        }
    }
}
