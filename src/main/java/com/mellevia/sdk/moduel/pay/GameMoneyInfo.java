/*
 * Public mutable fields with no checks; unset strings stay null and money stays 0.
 */
package com.mellevia.sdk.moduel.pay;

/**
 * 游戏下单信息,money 单位为分(1999 即 19.99 元)
 */
public class GameMoneyInfo {
    public String productName;
    public String productId;
    public String gamePayExtra;
    public String roleId;
    public String gameOrderNo;
    public float money;
}
