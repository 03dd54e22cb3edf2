/*
 * Reads an order query reply and decides whether the order has been paid, using the "status" value
 * inside the JSON string held in data.
 */
package com.kwai.sdk.pay.model;

import com.google.gson.annotations.SerializedName;
import com.kwai.sdk.combus.log.Logger;

import org.json.JSONObject;

public class QueryOrderResult {

    @SerializedName("code")
    public String code;

    @SerializedName("data")
    public String data;

    /**
     * The order counts as paid only when code is "1" and status is 2, 3 or 4; for example, code
     * "1" with status 1 returns false.
     */
    public boolean isOrderPaid() {
        if (!"1".equals(code)) {
            return false;
        }
        int status = getStatus();
        Logger.d("QueryOrderResult", " status : " + status);
        return status == 2 || status == 3 || status == 4;
    }

    /**
     * A null or unparseable data value, or one with no status, yields 0, so that order is reported
     * as unpaid.
     */
    public int getStatus(){

        try {
            JSONObject jsonObject = new JSONObject(data);
            return jsonObject.optInt("status", 0);
        } catch (Exception e) {
            return 0;
        }
    }
}
