package com.fenvivia.app

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

class Plain : AppCompatActivity()

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun starts() {
        val a = Robolectric.buildActivity(Plain::class.java).setup().get()
        assertNotNull(a.getString(com.qmuiteam.qmui.R.string.abc_action_bar_home_description))
    }
}
