/*
 * Serializable pairing of one ClassesBean and one TeacherBean, both null until their setters run;
 * CourseMultipleItem wraps it as list row content.
 */
package com.fenvivia.app.bean.course;

import java.io.Serializable;

public class CourseBean implements Serializable {
    private ClassesBean classes;
    private TeacherBean teacher;

    public ClassesBean getClasses() {
        return classes;
    }

    public void setClasses(ClassesBean classes) {
        this.classes = classes;
    }

    public TeacherBean getTeacher() {
        return teacher;
    }

    public void setTeacher(TeacherBean teacher) {
        this.teacher = teacher;
    }
}
