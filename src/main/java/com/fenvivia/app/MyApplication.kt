/*
 * Stores the application Context for static use and, when the user chose not to follow the system,
 * restores the saved night mode at process start, before any screen is created.
 */
package com.fenvivia.app

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.seldato.common.utils.SharedPreferencesUtil

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        // 深色模式：未跟随系统时，按上次的选择启动
        if (!SharedPreferencesUtil.get("isFollowSystem", true)) {
            AppCompatDelegate.setDefaultNightMode(
                if (SharedPreferencesUtil.get("isDarkMode", false)) AppCompatDelegate.MODE_NIGHT_YES
                else AppCompatDelegate.MODE_NIGHT_NO
            )
        }
    }

    companion object {
        /**
         * Set at the start of onCreate; reading it earlier throws, as with any unset lateinit
         * property.
         */
        lateinit var context: Context
    }
}
