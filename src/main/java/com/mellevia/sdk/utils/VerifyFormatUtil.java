/*
 * Checks that a string is exactly 11 digits starting with 1; null gives false.
 */
package com.mellevia.sdk.utils;

/**
 * 格式校验
 */
public class VerifyFormatUtil {

    /**
     * 手机号:1 开头的 11 位数字
     */
    public static boolean isPhoneNum(String phone) {
        // matches needs the whole string to fit, so spaces or a leading + fail.
        return phone != null && phone.matches("1\\d{10}");
    }
}
