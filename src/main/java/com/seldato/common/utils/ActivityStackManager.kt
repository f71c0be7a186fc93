/*
 * Keeps one shared list of live activities in the order they were added; BaseActivity adds each
 * one in onCreate and removes it in onDestroy.
 */
package com.seldato.common.utils

import android.app.Activity

/**
 * 保存已打开的 Activity，最后打开的为当前 Activity
 */
class ActivityStackManager private constructor() {

    private val activities = mutableListOf<Activity>()

    /**
     * Null when the list is empty.
     */
    val currentActivity: Activity?
        get() = activities.lastOrNull()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        // Removes only the first matching entry, compared by equals.
        activities.remove(activity)
    }

    /**
     * 除 activity 外，是否还存在 cls 类型的 Activity
     */
    fun isExistActivity(activity: Activity, cls: Class<*>): Boolean =
        activities.any { it !== activity && it.javaClass == cls }

    companion object {
        private val instance = ActivityStackManager()

        fun getInstance(): ActivityStackManager = instance
    }
}
