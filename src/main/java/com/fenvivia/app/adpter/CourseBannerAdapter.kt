/*
 * Supplies banner pages, each a single ImageView built in code rather than inflated. The view
 * fills the page and centre-crops, so images of any aspect ratio cover it. onBindView loads each
 * bean's image into that view with rounded corners, and BannerViewHolder only keeps the view for
 * reuse.
 */
package com.fenvivia.app.adpter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.seldato.common.utils.ImageLoadUtil
import com.fenvivia.app.bean.course.CourseBannerBean
import com.youth.banner.adapter.BannerAdapter

class CourseBannerAdapter(datas: List<CourseBannerBean>) :
    BannerAdapter<CourseBannerBean, CourseBannerAdapter.BannerViewHolder>(datas) {


    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder, data: CourseBannerBean, position: Int, size: Int) {
        // 6 is the corner value handed to loadImageWithRounded, and ImageLoadUtil decides its
        // unit.
        ImageLoadUtil.loadImageWithRounded(
            holder.imageView.context,
            data.image,
            holder.imageView,
            6
        )
    }

    class BannerViewHolder(var imageView: ImageView) :
        RecyclerView.ViewHolder(imageView)
}
