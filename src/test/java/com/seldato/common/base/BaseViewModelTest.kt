package com.seldato.common.base

import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseViewModelTest {

    @Test
    fun launchSendsAThrowToItsErrorBlockOnTheMainThread() {
        val viewModel = object : BaseViewModel() {}
        var caught: Throwable? = null
        var onMain = false
        viewModel.launch({
            withContext(Dispatchers.IO) { throw IllegalStateException("boom") }
        }, error = {
            onMain = Looper.myLooper() == Looper.getMainLooper()
            caught = it
        })
        val deadline = System.currentTimeMillis() + 5000
        while (caught == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals("boom", caught?.message)
        assertTrue(onMain)
    }
}
