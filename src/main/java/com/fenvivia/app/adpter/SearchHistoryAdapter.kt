/*
 * Shows each past search string as an item_search_history row, setting the text as given with no
 * trimming or merging of repeats.
 */
package com.fenvivia.app.adpter

import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.fenvivia.app.R

/**
 * 搜索历史
 */
class SearchHistoryAdapter(data: List<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_history, data) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_history, item)
    }
}
