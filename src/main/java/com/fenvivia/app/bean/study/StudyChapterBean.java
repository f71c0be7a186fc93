/*
 * Describes one chapter of a course: its id, the id of its course, section, title, watch progress
 * and video address.
 */
package com.fenvivia.app.bean.study;

import java.io.Serializable;

/**
 * Must stay Serializable: VideoPlayActivity receives it as an Intent extra. progress is
 * a decimal number as text.
 */
public class StudyChapterBean implements Serializable {
    /**
     * With no serialVersionUID declared, Java derives one from the shape of the class, so adding
     * or changing a field alters the serialized form.
     */
    private int id;
    private int classId;
    private String section;
    private String title;
    /**
     * Kept as text, so callers must parse it, for example "0.5", before doing any arithmetic.
     */
    private String progress;
    private String videoUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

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

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
