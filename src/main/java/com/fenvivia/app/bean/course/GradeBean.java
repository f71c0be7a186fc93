/*
 * One grade, carried only as its name string.
 */
package com.fenvivia.app.bean.course;

public class GradeBean {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
