/*
 * Binds each purchased course into an item_study row from the classes of its first class entry,
 * showing title, cover, a learned-percentage line and a button text picked from the progress
 * value.
 */
package com.fenvivia.app.adpter

import android.widget.ImageView
import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.seldato.common.utils.ImageLoadUtil
import com.fenvivia.app.R
import com.fenvivia.app.bean.study.PurchasedCourseBean

class StudyAdapter(data: List<PurchasedCourseBean>?) :
    BaseQuickAdapter<PurchasedCourseBean, BaseViewHolder>(R.layout.item_study, data) {
    override fun convert(helper: BaseViewHolder, item: PurchasedCourseBean) {
        val classes = item.classBeanList[0].classes
        helper.setText(R.id.tv_course_title, classes.name)
            .setText(
                R.id.tv_course_progress, mContext.getString(R.string.learned)
                        + classes.progress.toInt() + "%"
            )
        // Matches are exact: only 0.0 gives start learning and only 100.0 gives study again, so
        // 99.9 still reads continue studying.
        if(classes.progress == 0.0){
            helper.setText(R.id.tv_start_study,R.string.start_learning)
        }else if(classes.progress == 100.0){
            helper.setText(R.id.tv_start_study,R.string.study_again)
        }else {
            helper.setText(R.id.tv_start_study,R.string.continue_studying)
        }

        val imgCover  = helper.getView<ImageView>(R.id.img_course_cover)
        ImageLoadUtil.loadImage(mContext,classes.image,imgCover)
    }
}
