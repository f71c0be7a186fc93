/*
 * Span that replaces its text with the text drawn over a filled circle, using its own text and
 * background colors. getSize reserves the text width at the paint's current size, while draw
 * switches the shared paint to size 18, draws the circle and then the text, and restores the
 * paint's color and size before returning.
 */
package com.lormetro.bear.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class RoundBackgroundColorSpan extends ReplacementSpan {
    private int mBgColor;  // 背景色
    private int mTextColor;  //字体色
    private Context context;

    public RoundBackgroundColorSpan (Context context, int bgColor, int mTextColor) {
        this.context = context;
        this.mBgColor = bgColor;
        this.mTextColor=mTextColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        return (int) paint.measureText(charSequence, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // 获得画笔原来的颜色
        int color = paint.getColor();
        // Saved before the size is forced to 18 so it can be restored at the end; bottomSize is
        // also read while the original size is still set.
        float textSize = paint.getTextSize();
        float bottomSize = paint.getFontMetrics().bottom;
        float height = bottom - top;
        float circleRadius =height / 2 - 1;   //圆形背景的半径
        float padding = 10;// 左右空白的部分:
        // Float division shrinks the circle for text above 32: size 64 gives 0.5, and size 20
        // gives 1.6, which is capped to 1.
        float scaleSpan = 32 / paint.getTextSize();//圆形背景跟随字体缩放
        if (scaleSpan > 1) {
            scaleSpan = 1;
        }
        paint.setTextSize(18);
        float halfTextWidth = paint.measureText(text, start, end) / 2;  //得到字体宽度的一半
        float gap = (height - (paint.getFontMetrics().bottom - paint.getFontMetrics().top)) / 2;  // 使得字体居中占据的高度
        // 绘制圆形背景
        paint.setColor(mBgColor);
        canvas.drawCircle(x + halfTextWidth + padding, bottomSize + y - (bottom - top) / 2, circleRadius * scaleSpan, paint);

        //绘制文字
        paint.setColor(mTextColor);
        canvas.drawText(text, start, end, x + 2, y - gap * scaleSpan, paint);
        // 恢复画笔的颜色和字体大小
        paint.setColor(color);
        paint.setTextSize(textSize);
    }


}
