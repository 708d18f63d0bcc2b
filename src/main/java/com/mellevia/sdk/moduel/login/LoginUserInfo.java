/*
 * Mutable holder for one stored account; all three fields start null.
 */
package com.mellevia.sdk.moduel.login;

/**
 * 本地保存的帐号(UserDBHelper)
 */
public class LoginUserInfo {
    public String userName;
    public String passwd;
    public String autoToken;

    public LoginUserInfo() {
    }
}
