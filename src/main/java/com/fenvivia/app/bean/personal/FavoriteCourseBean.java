/*
 * Wraps one favourited course; the CourseBean sits under obj and stays null until set.
 */
package com.fenvivia.app.bean.personal;

import com.fenvivia.app.bean.course.CourseBean;

public class FavoriteCourseBean {
    private CourseBean obj;

    public CourseBean getObj() {
        return obj;
    }

    public void setObj(CourseBean obj) {
        this.obj = obj;
    }
}
