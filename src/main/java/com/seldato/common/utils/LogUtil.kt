/*
 * Logs debug messages under one fixed tag; a null message is printed as the text null.
 */
package com.seldato.common.utils

import android.util.Log

object LogUtil {

    private const val TAG = "LogUtil"

    fun d(msg: String?) {
        Log.d(TAG, msg.toString())
    }
}
