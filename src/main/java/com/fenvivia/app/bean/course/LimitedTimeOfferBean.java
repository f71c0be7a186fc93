/*
 * Groups one time-limited offer from three independent parts: a ClassesBean, a TeacherBean and the
 * offer terms in ActivityBean. Each part stays null when not set, so a reader of a nested value
 * must allow for that.
 */
package com.fenvivia.app.bean.course;

public class LimitedTimeOfferBean {
    private ClassesBean classes;
    private TeacherBean teacher;
    private ActivityBean activity;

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

    public ActivityBean getActivity() {
        return activity;
    }

    public void setActivity(ActivityBean activity) {
        this.activity = activity;
    }

    /**
     * endTime is read as "yyyy-MM-dd HH:mm:ss".
     */
    public static class ActivityBean {
        /**
         * amount and activityAmount are two separate doubles; this class neither compares them nor
         * computes any difference between them.
         */
        private double amount;
        private double activityAmount;
        private String endTime;

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public double getActivityAmount() {
            return activityAmount;
        }

        public void setActivityAmount(double activityAmount) {
            this.activityAmount = activityAmount;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}
