/*
 * Loads images into ImageViews through Glide, with the passed context owning each request.
 * Overloads take a URL, a drawable resource or a bitmap, and two variants change sizing or corner
 * shape.
 */
package com.seldato.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.Target

/**
 * 图片加载（Glide）
 */
object ImageLoadUtil {

    fun loadImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    fun loadImage(context: Context, @DrawableRes resId: Int, imageView: ImageView) {
        Glide.with(context).load(resId).into(imageView)
    }

    fun loadImage(context: Context, bitmap: Bitmap?, imageView: ImageView) {
        Glide.with(context).load(bitmap).into(imageView)
    }

    /**
     * 长图：按原尺寸加载，宽度铺满时高度随比例
     */
    fun loadLongImage(context: Context, url: String?, imageView: ImageView) {
        imageView.adjustViewBounds = true
        // SIZE_ORIGINAL stops Glide from downsampling to the view's size. adjustViewBounds lets
        // the view's height follow the bitmap's aspect ratio.
        Glide.with(context).load(url).override(Target.SIZE_ORIGINAL).into(imageView)
    }

    /**
     * 圆角图片，radius 单位为 dp
     */
    fun loadImageWithRounded(context: Context, url: String?, imageView: ImageView, radius: Int) {
        // CenterCrop runs before RoundedCorners, so the corners are cut from the cropped image.
        // Radius 8 on a density-2 screen becomes 16 px through dp2px.
        Glide.with(context).load(url)
            .transform(CenterCrop(), RoundedCorners(ScreenInfoUtil.dp2px(context, radius.toFloat())))
            .into(imageView)
    }
}
