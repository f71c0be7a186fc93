/*
 * Shows the images attached to feedback. On every bind, each string item is turned into a Bitmap
 * by BitmapUtil.getBitmap and passed to the Bitmap overload of loadImage. The delete icon is
 * registered as a child click for the host.
 */
package com.fenvivia.app.adpter

import android.widget.ImageView
import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.seldato.common.utils.BitmapUtil
import com.seldato.common.utils.ImageLoadUtil
import com.fenvivia.app.R

/**
 *
 * 意见反馈图片Adapter
 */
class FeedbackImageAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_feeback_image, data ) {
    override fun convert(helper: BaseViewHolder, item: String) {
        val imageView = helper.getView<ImageView>(R.id.img_feedback)
        val bitmap = BitmapUtil.getBitmap(item)
        ImageLoadUtil.loadImage(mContext, bitmap,imageView)
        helper.addOnClickListener(R.id.img_feedback_delete)
    }
}
