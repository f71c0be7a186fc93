/*
 * Shows each course chapter as an item_chapter row with its section text beside its title, both
 * taken straight from ChapterBean with no formatting.
 */
package com.fenvivia.app.adpter

import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.fenvivia.app.R
import com.fenvivia.app.bean.course.ChapterBean

/**
 * 课程详情章节
 */
class ChapterAdapter(data: List<ChapterBean>?) :
    BaseQuickAdapter<ChapterBean, BaseViewHolder>(R.layout.item_chapter, data) {
    override fun convert(helper: BaseViewHolder, item: ChapterBean) {
        helper.setText(R.id.tv_chapter_number, item.section)
            .setText(R.id.tv_chapter_name, item.title)
    }
}
