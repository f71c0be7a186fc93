/*
 * Span that paints a rounded rectangle behind its text and draws the text over it in its own
 * color. getSize and draw use the same width, the measured text plus px2dp(16), so the rectangle
 * fills the space the layout reserves. The text starts px2dp(8) in, leaving the same margin on
 * each side. The shorter constructor uses a corner radius of 27.
 */
package com.lormetro.bear.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.lormetro.bear.faster.ScreenUtils;

/**
 * Description: 在文字的背后画一个圆角背景
 */
public class RoundBackgroundColorSpan1 extends ReplacementSpan {
    private int bgColor;
    private int textColor;
    private int radius;
    private Context mContext;


    public RoundBackgroundColorSpan1(Context context, int bgColor, int textColor) {
        this.mContext = context;
        this.bgColor = bgColor;
        this.textColor = textColor;
        radius = 27;
    }

    public RoundBackgroundColorSpan1(Context context, int bgColor, int textColor, int radius) {
        this.mContext = context;
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.radius = radius;
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        return (int) paint.measureText(charSequence, start, end) + ScreenUtils.px2dp(16);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int color = paint.getColor();//保存画笔颜色
        //设置背景
        paint.setColor(bgColor);
        RectF rectF = new RectF(x, top + ScreenUtils.px2dp(3), (int) paint.measureText(text, start, end) + ScreenUtils.px2dp(16) + x, top + ScreenUtils.dip2px(24.0F));
        // A radius of 0 falls back to 27, so passing 0 to the four-argument constructor gives the
        // same corners as the three-argument one.
        canvas.drawRoundRect(rectF, ScreenUtils.px2dp(radius == 0 ? 27 : radius), ScreenUtils.px2dp(radius == 0 ? 27 : radius), paint);//圆角
        //设置文字颜色
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + ScreenUtils.px2dp(8), y, paint);
        paint.setColor(color);
    }
}
