package com.seldato.common.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedPreferencesUtilTest {

    @Test
    fun keepsWhatWasPutUntilRemoved() {
        assertEquals("", SharedPreferencesUtil["Authorization", ""])
        SharedPreferencesUtil.put("Authorization", "abc")
        SharedPreferencesUtil.put("isFollowSystem", false)
        SharedPreferencesUtil.put("count", 3)

        assertEquals("abc", SharedPreferencesUtil["Authorization", ""])
        assertEquals(false, SharedPreferencesUtil.get("isFollowSystem", true))
        val count: Int = SharedPreferencesUtil.get("count", 0)
        assertEquals(3, count)

        SharedPreferencesUtil.remove("Authorization")
        assertTrue(SharedPreferencesUtil.get("Authorization", "").isEmpty())
    }
}
