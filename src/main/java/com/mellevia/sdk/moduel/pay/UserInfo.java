/*
 * Plain holder for the profile that PayRequestApi.getMyInfo fills from the user/info reply: uid,
 * nickname, head picture and the list of roles.
 */
package com.mellevia.sdk.moduel.pay;

import java.util.List;

public class UserInfo {
    private String headpic;
    private String nickname;
    private List<UserRoleInfo> role_list;
    private String uid;

    public String getHeadpic() {
        return headpic;
    }

    public String getNickname() {
        return nickname;
    }

    public List<UserRoleInfo> getRole_list() {
        return role_list;
    }

    public String getUid() {
        return uid;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRole_list(List<UserRoleInfo> role_list) {
        this.role_list = role_list;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Keeps the default Object text, so field values do not appear in logs.
        return super.toString();
    }
}
