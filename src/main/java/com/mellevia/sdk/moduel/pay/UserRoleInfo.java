/*
 * One role entry with role name, server name and level, all strings, exposed through getters and
 * setters whose snake_case names match the fields.
 */
package com.mellevia.sdk.moduel.pay;

/**
 * user/info 中 role_list 的一项
 */
public class UserRoleInfo {
    private String role_name;
    private String server_name;
    /**
     * Kept as a String, so no number parsing happens here and odd values pass through unchanged.
     */
    private String level;

    public String getRole_name() {
        return role_name;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getLevel() {
        return level;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
