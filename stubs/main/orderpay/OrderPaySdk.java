// Stand-in for the order pay library's entry orderpay.OrderPaySdk: set up once, then asked whether
// it can pay. It never pays by itself; paying goes through com.yxcorp.gateway.pay.api.PayManager.
package orderpay;

import android.content.Context;

public class OrderPaySdk {

    private static final OrderPaySdk INSTANCE = new OrderPaySdk();

    private static volatile boolean sInitialized;

    private OrderPaySdk() {
    }

    public static void init() {
        sInitialized = true;
    }

    public static OrderPaySdk getInstance() {
        return INSTANCE;
    }

    /**
     * Available once init() has run and there is a context to pay in.
     */
    public boolean isAvailable(Context context) {
        return sInitialized && context != null;
    }
}
