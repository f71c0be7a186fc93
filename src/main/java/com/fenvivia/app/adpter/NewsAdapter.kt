/*
 * Binds each news result into an item_news row by loading only its cover image into img_cover; no
 * text or click handling is set here.
 */
package com.fenvivia.app.adpter

import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.seldato.common.utils.ImageLoadUtil
import com.fenvivia.app.R
import com.fenvivia.app.bean.home.NewsBean

class NewsAdapter(data: List<NewsBean.Result>?) :
    BaseQuickAdapter<NewsBean.Result, BaseViewHolder>(R.layout.item_news, data) {
    override fun convert(helper: BaseViewHolder, item: NewsBean.Result) {
        ImageLoadUtil.loadImage(mContext,item.cover,helper.getView(R.id.img_cover))
    }
}
