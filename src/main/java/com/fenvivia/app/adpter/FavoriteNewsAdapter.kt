/*
 * Binds favorited news rows: the cover image, title and creation time come from item.obj. The
 * show-more icon is registered as a child click for the host.
 */
package com.fenvivia.app.adpter

import android.widget.ImageView
import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.seldato.common.utils.ImageLoadUtil
import com.fenvivia.app.R
import com.fenvivia.app.bean.personal.FavoriteNewsBean

/**
 *
 * 收藏的新闻Adapter
 */
class FavoriteNewsAdapter(data: List<FavoriteNewsBean>?) :
    BaseQuickAdapter<FavoriteNewsBean, BaseViewHolder>(
        R.layout.item_favorite_news,
        data
    ) {
    override fun convert(helper: BaseViewHolder, item: FavoriteNewsBean) {
        helper.addOnClickListener(R.id.img_show_more)

        // With a null obj, only the click registration happens, and cover, title and time are left
        // unwritten.
        if (item.obj != null) {
            val imageView = helper.getView<ImageView>(R.id.img_cover)
            ImageLoadUtil.loadImage(mContext, item.obj.cover, imageView)
            helper.setText(com.aliyun.svideo.common.R.id.tv_title, item.obj.title)
                .setText(R.id.tv_create_time, item.obj.createTime)
        }

    }
}
