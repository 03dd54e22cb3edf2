// Stand-in for the gateway pay library's com.yxcorp.gateway.pay.params.PayResult: the outcome of
// one cashier run, handed to PayCallback. Only the fields the SDK reads.
package com.yxcorp.gateway.pay.params;

public class PayResult {

    public static final int CODE_FAILURE = 0;
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_CANCEL = 2;
    public static final int CODE_UNKNOWN = 3;

    public int mCode;
    public String mTradeNo;
    public String mMerchantId;
    public String mProvider;
    public long mCompleteTime;
    public long mIncentiveAmount;

    public PayResult(int code, String tradeNo, String merchantId, String provider, long completeTime,
                     long incentiveAmount) {
        mCode = code;
        mTradeNo = tradeNo;
        mMerchantId = merchantId;
        mProvider = provider;
        mCompleteTime = completeTime;
        mIncentiveAmount = incentiveAmount;
    }
}
