/*
 * Pairs one banner image with a CourseBean; both are plain fields, and classBean stays null when
 * never set.
 */
package com.fenvivia.app.bean.course;

public class CourseBannerBean {
    private String image;
    private CourseBean classBean;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public CourseBean getClassBean() {
        return classBean;
    }

    public void setClassBean(CourseBean classBean) {
        this.classBean = classBean;
    }
}
