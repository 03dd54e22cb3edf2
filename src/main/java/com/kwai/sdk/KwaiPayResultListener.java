/*
 * Callback the game passes to learn how a payment ended: success carries a DataSucceed with three
 * order identifiers, failure an error code and message, cancellation included.
 */
package com.kwai.sdk;

/**
 * 支付结果回调
 */
public interface KwaiPayResultListener {

    /**
     * 支付成功
     */
    void onSuccess(DataSucceed data);

    /**
     * 支付失败，包括取消 (3003)
     */
    void onFail(int errorCode, String errorMsg);

    /**
     * What the game gets back for a paid order: its own order id, the pay data of the game
     * server's answer, and the order number the pay system knows it by.
     */
    class DataSucceed {

        private final String orderId;
        private final String payData;
        private final String outOrderNo;

        public DataSucceed(String orderId, String payData, String outOrderNo) {
            this.orderId = orderId;
            this.payData = payData;
            this.outOrderNo = outOrderNo;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getPayData() {
            return payData;
        }

        public String getOutOrderNo() {
            return outOrderNo;
        }

        @Override
        public String toString() {
            // Prints all three fields quoted for log lines; a null field shows as 'null', because
            // string concatenation writes null that way.
            return "DataSucceed{" +
                    "orderId='" + orderId + '\'' +
                    ", payData='" + payData + '\'' +
                    ", outOrderNo='" + outOrderNo + '\'' +
                    '}';
        }
    }
}
