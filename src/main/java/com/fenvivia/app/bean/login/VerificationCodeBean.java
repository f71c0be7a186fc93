package com.fenvivia.app.bean.login;

/**
 * An image captcha: img is the Base64 picture, uuid is sent back with the answer.
 */
public class VerificationCodeBean {
    private String uuid;
    private String img;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
