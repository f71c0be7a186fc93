/*
 * Serializable holder for three study-time counters, all 0 until set and stored without range
 * checks.
 */
package com.fenvivia.app.bean.study;

import java.io.Serializable;

public class StudyTimeBean implements Serializable {

    private int todayStudyMinutes;   // 至此 今日已学习时间
    private int continuousStudy;     // 至此 连续学习
    /**
     * The units differ between these counters: minutes for today and hours for the cumulative
     * total, so convert before comparing or adding them.
     */
    private int cumulativeStudyHours;       // 至此 累计学习 小时数

    public int getTodayStudyMinutes() {
        return todayStudyMinutes;
    }

    public void setTodayStudyMinutes(int todayStudyMinutes) {
        this.todayStudyMinutes = todayStudyMinutes;
    }

    public int getContinuousStudy() {
        return continuousStudy;
    }

    public void setContinuousStudy(int continuousStudy) {
        this.continuousStudy = continuousStudy;
    }

    public int getCumulativeStudyHours() {
        return cumulativeStudyHours;
    }

    public void setCumulativeStudyHours(int cumulativeStudyHours) {
        this.cumulativeStudyHours = cumulativeStudyHours;
    }
}
