/*
 * Renders feedback type chips whose colours follow each bean's select flag: selected chips get the
 * theme background with white text, and the rest get the edit background with dark text. The
 * adapter only reads select, so toggling it needs a notify call before the chip redraws.
 */
package com.fenvivia.app.adpter

import android.widget.TextView
import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundFrameLayout
import com.fenvivia.app.R
import com.fenvivia.app.bean.personal.FeedbackTypeBean

/**
 *
 * 意见反馈Adapter
 */
class FeedbackTypeAdapter(data: List<FeedbackTypeBean>?) :
    BaseQuickAdapter<FeedbackTypeBean, BaseViewHolder>(
        R.layout.item_feedback_type, data
    ) {
    override fun convert(helper: BaseViewHolder, item: FeedbackTypeBean) {
        helper.setText(R.id.tv_type, item.type)
        val flType = helper.getView<QMUIRoundFrameLayout>(R.id.fl_type)
        val tvType = helper.getView<TextView>(R.id.tv_type)
        // Both branches set both colours, so a reused chip never keeps the previous row's look.
        if (item.select) {
            flType.setBackgroundColor(mContext.getColor(R.color.color_theme))
            tvType.setTextColor(mContext.getColor(R.color.color_white))
        } else {
            flType.setBackgroundColor(mContext.getColor(R.color.bg_edit))
            tvType.setTextColor(mContext.getColor(R.color.color_text_333))
        }
    }
}
