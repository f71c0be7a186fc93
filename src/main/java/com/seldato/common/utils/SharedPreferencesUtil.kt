/*
 * Keeps simple values in one private preferences file opened from the application context. Writes
 * pick the typed setter from the value, and reads pick the getter from the default's type, so a
 * key must be read with a default of the type it was written with.
 */
package com.seldato.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.fenvivia.app.MyApplication

object SharedPreferencesUtil {

    private const val FILE_NAME = "fenvivia_config"

    private val sp: SharedPreferences
        get() = MyApplication.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Any value other than a String, Int or Boolean is stored as its toString text, which get
     * returns only when given a String default.
     */
    fun put(key: String, value: Any) {
        val editor = sp.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply updates the in-memory map at once and writes to disk in the background, so an
        // immediate get already sees the value.
        editor.apply()
    }

    /**
     * 按默认值的类型读取，没有保存过时返回默认值
     */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String, def: T): T = when (def) {
        is String -> sp.getString(key, def)
        is Int -> sp.getInt(key, def)
        is Boolean -> sp.getBoolean(key, def)
        else -> def
    } as T

    fun remove(key: String) {
        sp.edit().remove(key).apply()
    }
}
