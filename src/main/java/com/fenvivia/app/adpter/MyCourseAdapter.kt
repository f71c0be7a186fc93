/*
 * Binds each purchased course into an item_my_course row from the classes of its first class
 * entry: cover, title, teacher and a length line of lesson count and minutes.
 */
package com.fenvivia.app.adpter

import android.widget.ImageView
import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.seldato.common.utils.ImageLoadUtil
import com.fenvivia.app.R
import com.fenvivia.app.bean.study.PurchasedCourseBean

class MyCourseAdapter(data: List<PurchasedCourseBean>?) :
    BaseQuickAdapter<PurchasedCourseBean, BaseViewHolder>(R.layout.item_my_course, data) {
    override fun convert(helper: BaseViewHolder, item: PurchasedCourseBean) {
        // Reading index 0 requires classBeanList to hold at least one entry; later entries are not
        // shown.
        val classes = item.classBeanList[0].classes
        val imgCover = helper.getView<ImageView>(R.id.img_course_cover)
        ImageLoadUtil.loadImage(mContext, classes.image, imgCover)
        helper.setText(R.id.tv_course_title, classes.name)
            .setText(
                R.id.tv_course_time, (classes.lectures.toString()
                        + mContext.getString(R.string.total_class_hours)
                        + classes.second / 60 + mContext.getString(R.string.minute))
            )
            .setText(R.id.tv_course_teacher, classes.teacherName)
    }
}
