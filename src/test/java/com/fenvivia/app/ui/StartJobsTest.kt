package com.fenvivia.app.ui

import android.Manifest
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.fenvivia.app.R
import com.fenvivia.app.TestSupport
import com.fenvivia.app.TestSupport.waitUntil
import com.fenvivia.app.ui.login.SplashActivity
import com.fenvivia.app.widget.PrivacyPolicy2Dialog
import com.fenvivia.app.widget.PrivacyPolicyDialog
import com.seldato.common.utils.EventBusUtil
import com.seldato.common.utils.SharedPreferencesUtil
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J01: the agreement dialogs at the first start, then the main screen with its four tabs. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun FragmentActivity.dialog() =
        supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull { it.isAdded }

    private fun DialogFragment.tap(id: Int) = requireView().findViewById<TextView>(id).performClick()

    @Test
    fun firstStart_acceptingStoresTheAgreementAndOpensMain_thenNoDialog() {
        TestSupport.startBackend()
        val first = splash()
        val dialog = first.dialog()!!
        assertTrue(dialog is PrivacyPolicy2Dialog)
        dialog.tap(R.id.tv_positive)
        assertTrue(SharedPreferencesUtil.get("agreement", false))
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        assertNull(splash().dialog())
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
    }

    @Test
    fun decliningBothDialogs_finishesWithoutAgreement() {
        val activity = splash()
        activity.dialog()!!.tap(R.id.tv_negative)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val second = activity.dialog()!!
        assertTrue(second is PrivacyPolicyDialog)
        second.tap(R.id.tv_negative)
        assertTrue(activity.isFinishing)
        assertFalse(SharedPreferencesUtil.get("agreement", false))
    }

    @Test
    fun mainTabs_backTwiceExits_event257OpensCourses() {
        TestSupport.startBackend()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val theme = ContextCompat.getColor(main, R.color.color_theme)
        for ((tab, page) in listOf(main.tv_me to 3, main.tv_learn to 2, main.tv_course to 1, main.tv_home to 0)) {
            tab.performClick()
            assertEquals(page, main.viewpager_main.currentItem)
            assertEquals(theme, tab.currentTextColor)
        }
        assertEquals(ContextCompat.getColor(main, R.color.color_text_999), main.tv_course.currentTextColor)

        EventBusUtil.post(257, null)
        assertEquals(1, main.viewpager_main.currentItem)
        assertEquals(theme, main.tv_course.currentTextColor)

        main.onBackPressed()
        assertEquals(main.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
