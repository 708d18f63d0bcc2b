/*
 * Serializable holder for three strings with plain getters and setters and no checks. No
 * serialVersionUID is declared, so adding or renaming fields changes the computed one and breaks
 * reading older serialized instances.
 */
package com.mellevia.sdk.moduel.floatview;

import java.io.Serializable;

public class KefuModel implements Serializable {
    private String kefu2_cjvip_img;// 客服图片
    private String kefu2_link;// 在线客服
    private String kefu2_qy_code;// 企业微信客服


    public String getKefu2_cjvip_img() {
        return kefu2_cjvip_img;
    }

    public String getKefu2_link() {
        return kefu2_link;
    }

    public String getKefu2_qy_code() {
        return kefu2_qy_code;
    }

    public void setKefu2_cjvip_img(String kefu2_cjvip_img) {
        this.kefu2_cjvip_img = kefu2_cjvip_img;
    }

    public void setKefu2_link(String kefu2_link) {
        this.kefu2_link = kefu2_link;
    }

    public void setKefu2_qy_code(String kefu2_qy_code) {
        this.kefu2_qy_code = kefu2_qy_code;
    }
}
