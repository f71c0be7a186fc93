/*
 * Binds each limited-time offer into an item_course_limited row, taking title, teacher, feature
 * labels and sales count from its classes part, both prices from its activity part and the avatar
 * from its teacher part. The detail button is only registered for child clicks, so what it does is
 * left to the adapter's owner.
 */
package com.fenvivia.app.adpter

import android.graphics.Paint
import android.widget.TextView
import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.seldato.common.utils.ImageLoadUtil
import com.seldato.common.utils.RegexUtil
import com.fenvivia.app.R
import com.fenvivia.app.bean.course.LimitedTimeOfferBean

class LimitedTimeOfferAdapter(data: List<LimitedTimeOfferBean>?) :
    BaseQuickAdapter<LimitedTimeOfferBean, BaseViewHolder>(R.layout.item_course_limited, data) {

    override fun convert(helper: BaseViewHolder, item: LimitedTimeOfferBean) {
        helper.setText(R.id.tv_course_title, item.classes.name)
            .setText(R.id.tv_teacher_name, item.classes.teacherName)
            .setText(R.id.btn_characteristic, item.classes.characteristic)
            .setText(R.id.btn_characteristic2, item.classes.characteristic2)
            .setText(R.id.tv_participate_number, item.classes.sales.toString() + "人报名")
            .setText(R.id.tv_current_price, RegexUtil.convertRate2Decimal(item.activity.activityAmount))
            .setText(R.id.tv_original_price, RegexUtil.convertRate2Decimal(item.activity.amount))
            .addOnClickListener(R.id.btn_show_detail)

        val tvOriginalPrice = helper.getView<TextView>(R.id.tv_original_price)
        // OR-ing keeps the view's other paint flags; every row sets the strike-through, so a
        // recycled view never needs it cleared.
        tvOriginalPrice.paintFlags = tvOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        ImageLoadUtil.loadImage(mContext, item.teacher.halfImage, helper.getView(R.id.img_avatar))
    }
}
