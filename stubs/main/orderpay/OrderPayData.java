// Stand-in for the order pay library's orderpay.OrderPayData: the data the merchant's server hands
// the client for one order. Only OrderParam, which the SDK parses with Gson from the pay param.
package orderpay;

public class OrderPayData {

    public static class OrderParam {

        private String merchantId;

        private String outOrderNo;

        public String getMerchantId() {
            return merchantId;
        }

        public String getOutOrderNo() {
            return outOrderNo;
        }

        @Override
        public String toString() {
            return "OrderParam{" +
                    "merchantId='" + merchantId + '\'' +
                    ", outOrderNo='" + outOrderNo + '\'' +
                    '}';
        }
    }
}
