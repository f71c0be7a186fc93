/*
 * Reads the device brand and model and the app's version name.
 */
package com.seldato.common.utils

import android.content.Context
import android.os.Build

object AppInfoUtil {

    /**
     * 设备信息：品牌 型号
     */
    val deviceInfo: String
        get() = "${Build.BRAND} ${Build.MODEL}"

    /**
     * Returns an empty string when the package has no version name.
     */
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
