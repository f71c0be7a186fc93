/*
 * Row for a sectioned multi-type list: either a header carrying a title, or a content row holding
 * a CourseBean plus a type code that getItemType reports to the adapter.
 */
package com.fenvivia.app.bean.course;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.entity.SectionMultiEntity;

import java.io.Serializable;

public class CourseMultipleItem extends SectionMultiEntity<CourseBean> implements Serializable, MultiItemEntity {

    private int itemType;
    public final static int GREAT_TEACHER = 2;  // 名师团队
    public final static int COMMON_TEACHER = 3;  // 老师团队
    private CourseBean mCourseBean;

    /**
     * Header rows leave itemType at 0, which matches neither teacher constant.
     */
    public CourseMultipleItem(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public CourseMultipleItem(int itemType, CourseBean mCourseBean) {
        super(mCourseBean);
        this.itemType = itemType;
        this.mCourseBean = mCourseBean;
    }

    public CourseBean getCourseBean() {
        return mCourseBean;
    }

    /**
     * Replaces only this field; the bean passed to the superclass constructor stays as it was
     * given.
     */
    public void setCourseBean(CourseBean mCourseBean) {
        this.mCourseBean = mCourseBean;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

}
