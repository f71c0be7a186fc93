/*
 * Runs tasks on one shared cached thread pool, which creates threads as needed and reuses idle
 * ones.
 */
package com.fenvivia.app.ui.login.config

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 在后台线程执行任务
 */
object ExecutorManager {
    private val mExecutor: ExecutorService = Executors.newCachedThreadPool()

    fun run(runnable: Runnable) {
        mExecutor.execute(runnable)
    }
}
