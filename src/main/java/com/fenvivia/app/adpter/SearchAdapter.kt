/*
 * Binds each CourseBean from a search into one item_search row: fields of its classes object fill
 * the title, teacher, two characteristic labels and a participant count, the subject name gives a
 * one-character tag, the teacher image fills the avatar, and isFinished decides whether an
 * updating label or the count with its detail button is shown.
 */
package com.fenvivia.app.adpter

import android.text.TextUtils

import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.seldato.common.utils.ImageLoadUtil
import com.fenvivia.app.R
import com.fenvivia.app.bean.course.CourseBean

/**
 * 搜索结果
 */
class SearchAdapter(data: List<CourseBean>?) : BaseQuickAdapter<CourseBean, BaseViewHolder>(R.layout.item_search, data) {
    override fun convert(helper: BaseViewHolder, item: CourseBean) {
        helper.setText(R.id.tv_title, item.classes.name)
                .setText(R.id.tv_teacher, item.classes.teacherName)
                .setText(R.id.btn_characteristic, item.classes.characteristic)
                .setText(R.id.btn_characteristic2, item.classes.characteristic2)
                .setText(R.id.tv_participate_number, item.classes.sales.toString() + mContext.getString(R.string.apply_people_number))
        //科目标签
        if (!TextUtils.isEmpty(item.classes.subjectName)) {
            // Only the first character of the subject name is shown; the emptiness check before it
            // keeps substring(0, 1) from failing on an empty or null name.
            helper.setText(R.id.btn_tag, item.classes.subjectName.substring(0, 1))
        } else {
            // Rows are recycled, so the tag is cleared explicitly instead of keeping the text of
            // an earlier item.
            helper.setText(R.id.btn_tag, "")
        }
        if (item.teacher != null) {
            //老师头像
            ImageLoadUtil.loadImage(mContext, item.teacher.image, helper.getView(R.id.img_avatar))
        } else {
            // The loader is still called when there is no teacher, so a recycled row gets a new
            // request rather than keeping the previous avatar; what is drawn for null is up to
            // ImageLoadUtil.
            ImageLoadUtil.loadImage(mContext, null as String?, helper.getView(R.id.img_avatar))
        }

        //正在更新中
        if (item.classes.isFinished == 0) {
            // An isFinished of 0 marks a course still being updated; any other value takes the
            // else branch.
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
