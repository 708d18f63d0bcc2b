/*
 * Provides one static helper that masks a phone number for display.
 */
package com.mellevia.sdk.moduel.account;

/**
 * 帐号相关的小工具
 */
public class SocialHelper {

    /**
     * 手机号打码:13800000000 -> 138****0000
     */
    public static String getMosaicPhone(String phone) {
        // Null or shorter than 7 characters returns the input unchanged, so substring never goes
        // out of range; a 7-character number keeps its first 3 and last 4 around four stars.
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
