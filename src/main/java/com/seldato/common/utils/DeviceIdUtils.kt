/*
 * Supplies a device identifier. It uses the system ANDROID_ID when the platform returns a
 * non-empty one. Otherwise it creates a random UUID once and keeps it in shared preferences, so
 * later calls return the same value.
 */
package com.seldato.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID

object DeviceIdUtils {

    private const val KEY_DEVICE_ID = "deviceId"

    /**
     * 设备唯一标识：ANDROID_ID，取不到时用保存的随机 UUID
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) {
            return androidId
        }
        var id = SharedPreferencesUtil.get(KEY_DEVICE_ID, "")
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString()
            SharedPreferencesUtil.put(KEY_DEVICE_ID, id)
        }
        return id
    }
}
