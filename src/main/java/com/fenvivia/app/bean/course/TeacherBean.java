/*
 * Describes one teacher as private fields with plain getters and setters; nothing here validates,
 * formats or derives a value, so every getter returns exactly what was last stored, or null or 0
 * if nothing was.
 */
package com.fenvivia.app.bean.course;

import java.io.Serializable;

/**
 * Must stay Serializable: CourseBean holds it and TeacherIntroFragment gets it in its
 * arguments Bundle.
 */
public class TeacherBean implements Serializable {
    /**
     * All fields are int or String, which keeps the whole object writable to a Bundle as
     * Serializable; a new field of a non-serializable type would break that at runtime.
     */
    private int id;
    /**
     * userUuid is a String key apart from the int id; the two are stored separately and never
     * checked against each other.
     */
    private String userUuid;
    /**
     * image, halfImage and descriptionImage are three independent image strings; no setter fills
     * one from another, so a screen wanting a fallback must choose it itself.
     */
    private String image;
    private String halfImage;
    private String descriptionImage;
    /**
     * videoUrl is stored as given, with no check that it forms a URL.
     */
    private String videoUrl;
    private String introduction;
    private String achievement;
    private String description;
    private String certificationCode;
    private String motto;
    private String teachingStyle;
    private String school;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHalfImage() {
        return halfImage;
    }

    public void setHalfImage(String halfImage) {
        this.halfImage = halfImage;
    }

    public String getDescriptionImage() {
        return descriptionImage;
    }

    public void setDescriptionImage(String descriptionImage) {
        this.descriptionImage = descriptionImage;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getAchievement() {
        return achievement;
    }

    public void setAchievement(String achievement) {
        this.achievement = achievement;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCertificationCode() {
        return certificationCode;
    }

    public void setCertificationCode(String certificationCode) {
        this.certificationCode = certificationCode;
    }

    public String getMotto() {
        return motto;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    public String getTeachingStyle() {
        return teachingStyle;
    }

    public void setTeachingStyle(String teachingStyle) {
        this.teachingStyle = teachingStyle;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }
}
