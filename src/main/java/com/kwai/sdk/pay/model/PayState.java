/*
 * Has one value; GatewayPay always emits it, and BasePay only logs it.
 */
package com.kwai.sdk.pay.model;

/**
 * State a pay type reports before an order is paid. NORMAL lets the pay go on.
 */
public enum PayState {
    NORMAL
}
