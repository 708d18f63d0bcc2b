/*
 * Public fields with no logic; unset ints stay 0 and strings null.
 */
package com.mellevia.sdk.moduel.pay;

/**
 * 平台订单(trade/create、trade/search 的结果)
 */
public class OrderInfo {
    public int payStatus;
    public String sdkOrder;
    public int amount_notify;
    public String payUrl;
}
