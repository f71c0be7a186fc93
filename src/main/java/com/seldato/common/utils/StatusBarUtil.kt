/*
 * Adjusts an activity window's status bar: transparent with content drawn beneath it, tinted,
 * hidden, or with layout limits lifted. The first two clear translucent status and request system
 * bar background drawing, which statusBarColor needs in order to take effect.
 */
package com.seldato.common.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object StatusBarUtil {

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    fun transparent(activity: Activity) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps
        // insets steady when bars show or hide. The assignment replaces any other visibility
        // flags.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    fun setColor(activity: Activity, @ColorRes color: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The argument is resolved here as a colour resource id, so a raw ARGB value fails the
        // lookup.
        window.statusBarColor = ContextCompat.getColor(activity, color)
    }

    fun hideStatusBar(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * 布局不受状态栏、导航栏限制（横屏全屏时使用）
     */
    fun setLayoutNoLimit(activity: Activity) {
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
    }
}
