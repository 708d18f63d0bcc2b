/*
 * Plain holder of five role strings, sent as they are by GameHelper's role reports.
 */
package com.mellevia.sdk.moduel.game;

/**
 * 游戏角色信息;roleLevel 为十进制数字串
 */
public class RoleInfo {
    public String serverID;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
}
