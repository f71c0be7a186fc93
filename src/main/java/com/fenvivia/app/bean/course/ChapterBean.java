/*
 * One chapter of a course, read by ChapterAdapter, which shows section as text beside title, so
 * both are kept as strings.
 */
package com.fenvivia.app.bean.course;

public class ChapterBean {
    private String section;
    private String title;

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
