package com.mellevia.sdk.moduel.login;

/**
 * 当前登录帐号的信息(登录接口返回)
 */
public class AccountEntry {
    /**
     * "1" 新注册的帐号
     */
    public String isFirstLogin;
    /**
     * 绑定的手机号,未绑定为空
     */
    public String boundMobile;
}
