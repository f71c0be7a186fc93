/*
 * Turns a formatted time string into epoch milliseconds. A fresh China-locale SimpleDateFormat is
 * built on each call, so no formatter is shared between threads.
 */
package com.seldato.common.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object DateUtil {

    /**
     * 按 pattern 把时间字符串转为毫秒，无法解析时返回 0
     */
    fun stringToLong(time: String, pattern: String): Long =
        try {
            SimpleDateFormat(pattern, Locale.CHINA).parse(time)?.time ?: 0L
        } catch (e: ParseException) {
            0L
        }
}
