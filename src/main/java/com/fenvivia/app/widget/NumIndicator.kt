/*
 * Draws the banner's page number on a tag of fixed size. It measures itself at 40 by 20 dp
 * whatever the parent asks, then paints a translucent pill and centers white "n/total" text on it.
 */
package com.fenvivia.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.youth.banner.indicator.BaseIndicator

/**
 * Banner indicator that shows the page as "n/total" on a dark rounded tag.
 */
class NumIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseIndicator(context, attrs, defStyleAttr) {

    private val mWidth = QMUIDisplayHelper.dp2px(context, 40)
    private val mHeight = QMUIDisplayHelper.dp2px(context, 20)

    init {
        mPaint.textSize = QMUIDisplayHelper.sp2px(context, 12).toFloat()
        mPaint.textAlign = Paint.Align.CENTER
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both measure specs are ignored, so layout params cannot stretch the tag.
        setMeasuredDimension(mWidth, mHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = config.indicatorSize
        // With no pages it draws nothing, not even the tag.
        if (count == 0) return
        val radius = mHeight / 2f
        mPaint.color = Color.parseColor("#66000000")
        canvas.drawRoundRect(0f, 0f, mWidth.toFloat(), mHeight.toFloat(), radius, radius, mPaint)
        mPaint.color = Color.WHITE
        // currentPosition counts from 0, so the second of five pages shows "2/5".
        val text = "${config.currentPosition + 1}/$count"
        // ascent is negative, so subtracting half the sum of descent and ascent moves the baseline
        // down until the text sits centered vertically.
        val baseline = mHeight / 2f - (mPaint.descent() + mPaint.ascent()) / 2f
        canvas.drawText(text, mWidth / 2f, baseline, mPaint)
    }
}
