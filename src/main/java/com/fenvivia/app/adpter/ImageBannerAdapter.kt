/*
 * Feeds product image URLs to a banner carousel: each page is a bare full-size ImageView built in
 * code, and binding loads that page's URL into it.
 */
package com.fenvivia.app.adpter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.seldato.common.utils.ImageLoadUtil
import com.youth.banner.adapter.BannerAdapter

/**
 * 商品图片轮播
 */
class ImageBannerAdapter(datas: List<String>) :
    BannerAdapter<String, ImageBannerAdapter.BannerViewHolder>(datas) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // CENTER_CROP fills the whole page and cuts off the edges of images whose shape differs
        // from the banner's.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder, data: String, position: Int, size: Int) {
        ImageLoadUtil.loadImage(holder.imageView.context, data, holder.imageView)
    }

    /**
     * The ImageView is the holder's whole item view, so onBindView reaches it directly.
     */
    class BannerViewHolder(var imageView: ImageView) :
        RecyclerView.ViewHolder(imageView)
}
