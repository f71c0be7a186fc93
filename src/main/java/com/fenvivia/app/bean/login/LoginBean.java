/*
 * One object carries the fields of every login request kind, all as Strings; a caller fills only
 * those its request needs and leaves the rest null, and nothing here checks which combination was
 * set.
 */
package com.fenvivia.app.bean.login;

/**
 * Request body of the login calls, sent as JSON; Gson leaves out the fields left null.
 */
public class LoginBean {
    /**
     * Every field is a String, including ones that look numeric such as mobile, so leading zeros
     * and plus signs survive unchanged.
     */
    private String mobile;
    /**
     * The setters accept any value, empty strings included; only null drops a field from the JSON,
     * so an empty string is still sent.
     */
    private String captcha;
    private String username;
    private String password;
    /**
     * codeUuid and code are independent fields; no setter ties one to the other, so a caller that
     * needs both must set both.
     */
    private String codeUuid;
    private String code;
    private String accessToken;
    private String outId;
    /**
     * userType, platform and device are free text here; this class enforces no allowed set of
     * values.
     */
    private String userType;
    private String platform;
    private String device;
    private String uuid;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCodeUuid() {
        return codeUuid;
    }

    public void setCodeUuid(String codeUuid) {
        this.codeUuid = codeUuid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOutId() {
        return outId;
    }

    public void setOutId(String outId) {
        this.outId = outId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
