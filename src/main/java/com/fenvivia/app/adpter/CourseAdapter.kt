/*
 * Binds a sectioned course list: header rows get a title and a subtitle that only the
 * great-teacher section fills, and content rows are bound by view type to one of two layouts. Both
 * content layouts take the course name, teacher nickname, two characteristic labels and a sales
 * count from item.t.classes, plus an avatar from item.t.teacher when there is one. The
 * common-teacher layout adds a one-character subject tag. It also switches between an updating
 * label and the count with its detail button, according to isFinished.
 */
package com.fenvivia.app.adpter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseSectionMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.seldato.common.utils.ImageLoadUtil
import com.fenvivia.app.R
import com.fenvivia.app.bean.course.CourseMultipleItem

/**
 *
 * 课程Adapter
 */
class CourseAdapter(data: List<CourseMultipleItem>?) :
    BaseSectionMultiItemQuickAdapter<CourseMultipleItem, BaseViewHolder>(R.layout.item_section_head, data) {

    /**
     * View types GREAT_TEACHER and COMMON_TEACHER must match the item types set on
     * CourseMultipleItem. convert dispatches on the same two, so a row with any other type gets no
     * binding.
     */
    init {
        addItemType(CourseMultipleItem.GREAT_TEACHER, R.layout.item_course_great)
        addItemType(CourseMultipleItem.COMMON_TEACHER, R.layout.item_course_common)
    }

    /**
     * The subtitle is picked by comparing the header text with the localized great_teacher string,
     * so only a header equal to it gets great_teacher_subtitle. Every other header is set to an
     * empty subtitle, so a reused header view never keeps the previous one.
     */
    override fun convertHead(helper: BaseViewHolder, item: CourseMultipleItem) {
        with(helper) {
            setText(com.aliyun.svideo.common.R.id.tv_title, item.header)
            if (item.header == mContext.getString(R.string.great_teacher)) {
                setText(R.id.tv_subtitle, R.string.great_teacher_subtitle)
            } else {
                setText(R.id.tv_subtitle, "")
            }
        }
    }


    override fun convert(helper: BaseViewHolder, item: CourseMultipleItem) {
        when (helper.itemViewType) {
            CourseMultipleItem.GREAT_TEACHER -> {
                val courseBean = item.t
                // The count line is sales followed by the apply_people_number text, so sales of
                // 120 becomes "120" plus that suffix.
                helper.setText(R.id.tv_course_name, courseBean.classes.name)
                    .setText(R.id.tv_teacher_nickname, courseBean.classes.teacherName)
                    .setText(R.id.tv_introduction, courseBean.teacher?.introduction)
                    .setText(R.id.btn_characteristic, courseBean.classes.characteristic)
                    .setText(R.id.btn_characteristic2, courseBean.classes.characteristic2)
                    .setText(
                        R.id.tv_participate_number,
                        courseBean.classes.sales.toString() + mContext.getString(R.string.apply_people_number)
                    )
                // The great-teacher row uses the teacher's halfImage, while the common row uses
                // image. The else branch still calls loadImage, with null cast to String? to pick
                // the String overload, so a reused avatar view gets a fresh load instead of being
                // left with another teacher's picture.
                if (courseBean.teacher != null) {
                    ImageLoadUtil.loadImage(
                        mContext,
                        courseBean.teacher.halfImage,
                        helper.getView(R.id.img_avatar)
                    )
                } else {
                    ImageLoadUtil.loadImage(mContext, null as String?, helper.getView(R.id.img_avatar))
                }
            }
            CourseMultipleItem.COMMON_TEACHER -> {
                val courseBean = item.t
                helper.setText(R.id.tv_course_name, courseBean.classes.name)
                    .setText(R.id.tv_teacher_nickname, courseBean.classes.teacherName)
                    .setText(R.id.btn_characteristic, courseBean.classes.characteristic)
                    .setText(R.id.btn_characteristic2, courseBean.classes.characteristic2)
                    .setText(
                        R.id.tv_participate_number,
                        courseBean.classes.sales.toString() + mContext.getString(R.string.apply_people_number)
                    )
                // The tag shows only the first character of subjectName. The emptiness check keeps
                // substring from throwing on null or "", and btn_tag is cleared in that case.
                if (!TextUtils.isEmpty(courseBean.classes.subjectName)) {
                    helper.setText(R.id.btn_tag, courseBean.classes.subjectName.substring(0, 1))
                } else {
                    helper.setText(R.id.btn_tag, "")
                }
                if (courseBean.teacher != null) {
                    ImageLoadUtil.loadImage(mContext, courseBean.teacher.image, helper.getView(R.id.img_avatar))
                } else {
                    ImageLoadUtil.loadImage(mContext, null as String?, helper.getView(R.id.img_avatar))
                }
                // An isFinished of 0 shows only the updating label, and any other value, such as
                // 1, shows the count and detail button instead. Both branches set all three views
                // because rows are reused.
                if (courseBean.classes.isFinished == 0) {
                    helper.setVisible(R.id.tv_updating, true)
                        .setVisible(R.id.tv_participate_number, false)
                        .setVisible(R.id.btn_show_detail, false)
                } else {
                    helper.setVisible(R.id.tv_updating, false)
                        .setVisible(R.id.tv_participate_number, true)
                        .setVisible(R.id.btn_show_detail, true)
                }
            }
        }

    }


}
