/*
 * Serializable study-detail record pairing one ClassesBean with overall progress, a finished count
 * and a list of StudyChapterBean entries. It derives nothing, so progress and finishNum are never
 * checked against the list.
 */
package com.fenvivia.app.bean.study;

import com.fenvivia.app.bean.course.ClassesBean;

import java.io.Serializable;
import java.util.List;

public class StudyDetailBean implements Serializable {
    private ClassesBean lecture;
    private double progress;
    private int finishNum;
    private List<StudyChapterBean> list;

    public ClassesBean getLecture() {
        return lecture;
    }

    public void setLecture(ClassesBean lecture) {
        this.lecture = lecture;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getFinishNum() {
        return finishNum;
    }

    public void setFinishNum(int finishNum) {
        this.finishNum = finishNum;
    }

    /**
     * Returns the stored list, or null when it was never set, not an empty list.
     */
    public List<StudyChapterBean> getList() {
        return list;
    }

    public void setList(List<StudyChapterBean> list) {
        this.list = list;
    }


}
