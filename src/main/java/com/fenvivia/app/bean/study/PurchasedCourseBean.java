/*
 * Serializable record of a purchased course: refund-related state and progress, both held as
 * Strings, plus a list of class-and-teacher pairs held in the nested ClassBeanList type.
 */
package com.fenvivia.app.bean.study;

import com.fenvivia.app.bean.course.ClassesBean;
import com.fenvivia.app.bean.course.TeacherBean;

import java.io.Serializable;
import java.util.List;

public class PurchasedCourseBean implements Serializable {

    private String isDrawback;
    /**
     * Kept as a String, so any numeric use must parse it and handle null or non-numeric text.
     */
    private String progress;
    private List<ClassBeanList> classBeanList;

    public String getIsDrawback() {
        return isDrawback;
    }

    public void setIsDrawback(String isDrawback) {
        this.isDrawback = isDrawback;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    /**
     * Returns the stored list itself, so a caller's additions or removals change this bean; it is
     * null until set.
     */
    public List<ClassBeanList> getClassBeanList() {
        return classBeanList;
    }

    public void setClassBeanList(List<ClassBeanList> classBeanList) {
        this.classBeanList = classBeanList;
    }

    public static class ClassBeanList {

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
}
