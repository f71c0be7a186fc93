/*
 * Installs itself as the process-wide handler for uncaught exceptions. For each crash it logs the
 * error, writes the stack trace to a file, and then passes the crash on to the handler that was
 * set before. Files are written only after init has run, and getInstance hands out the single
 * instance.
 */
package com.fenvivia.app.utils

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 抓取崩溃日志：记录未捕获的异常（日志与文件），再交给原来的处理器
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    private var mContext: Context? = null
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null

    fun init(context: Context) {
        // A second call returns here; otherwise mDefaultHandler would point back at this handler,
        // which would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() === this) return
        mContext = context.applicationContext
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        Log.e(TAG, "uncaught exception in ${t.name}", e)
        // Any failure while writing is swallowed, so the previous handler still runs.
        try {
            mContext?.let { context ->
                val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "crash")
                dir.mkdirs()
                val time = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA).format(Date())
                File(dir, "crash_$time.log").writeText("${t.name}\n${Log.getStackTraceString(e)}")
            }
        } catch (ignored: Exception) {
        }
        // When no handler was set before, nothing more happens after the file is written.
        mDefaultHandler?.uncaughtException(t, e)
    }

    companion object {
        private const val TAG = "CrashHandler"
        private val instance = CrashHandler()

        fun getInstance(): CrashHandler = instance
    }
}
