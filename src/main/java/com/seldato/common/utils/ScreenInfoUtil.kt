/*
 * Converts dp to whole pixels, rounding to nearest: 1.3 dp at density 2 is 2.6, plus 0.5 gives 3.
 */
package com.seldato.common.utils

import android.content.Context

object ScreenInfoUtil {

    fun dp2px(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
