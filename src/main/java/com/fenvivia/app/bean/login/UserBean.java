/*
 * Stores the signed-in user's profile and token as plain fields; since the whole object goes back
 * as the update body, whatever each field holds when it is sent goes with it, changed or not.
 */
package com.fenvivia.app.bean.login;

/**
 * The signed-in user. It is also sent back whole as the body of updateUserInfo.
 */
public class UserBean {
    private String token;
    private String mobile;
    private String nickName;
    private String trueName;
    private String image;
    /**
     * sex is a primitive int, so it is never null and reads 0 until set, while areaCode and
     * gradeId are Integer and can stay null.
     */
    private int sex;
    private Integer areaCode;
    private Integer gradeId;
    /**
     * gradeName is stored beside gradeId with no link between them; changing one does not update
     * the other.
     */
    private String gradeName;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public Integer getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(Integer areaCode) {
        this.areaCode = areaCode;
    }

    public Integer getGradeId() {
        return gradeId;
    }

    public void setGradeId(Integer gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }
}
