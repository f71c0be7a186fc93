/*
 * Drives the Study tab, a bought course's lesson list, the lesson player with its PDF handout, and
 * the screen cast on Robolectric against the test backend, checking what the screens show and what
 * the store receives. buyer writes a paid order and today's study log into the store, so tests
 * need no purchase flow. studyTab, learning and openLesson chain the navigation from the main
 * screen to a running player and return the controller, so tests can pause, resume or destroy it.
 * open, next, store, app and opened come from ScreenTest.
 */
package com.fenvivia.app.ui.study

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import backend.Store
import com.fenvivia.app.R
import com.fenvivia.app.ScreenTest
import com.fenvivia.app.TestSupport
import com.fenvivia.app.TestSupport.laidOut
import com.fenvivia.app.TestSupport.waitUntil
import com.fenvivia.app.adpter.CastDeviceAdapter
import com.fenvivia.app.adpter.StudyAdapter
import com.fenvivia.app.adpter.StudyChapterAdapter
import com.fenvivia.app.bean.study.StudyChapterBean
import com.fenvivia.app.ui.study.videmodel.PdfViewModel
import com.fenvivia.app.ui.MainActivity
import com.yanbo.lib_screen.entity.ClingDevice
import com.yanbo.lib_screen.manager.ControlManager
import com.yanbo.lib_screen.manager.DeviceManager
import es.voghdev.pdfviewpager.library.VerticalPdfViewPager
import org.fourthline.cling.model.meta.Device
import org.fourthline.cling.model.meta.DeviceDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** J36-J40: the Study tab, a course's lessons, the lesson player, its PDFs and the screen cast. */
@RunWith(RobolectricTestRunner::class)
class StudyJobsTest : ScreenTest() {

    /** A user who paid for course [classId] (test code marks the order paid) and studied [seconds] today. */
    private fun buyer(mobile: String, classId: Int, videoId: Int, seconds: Int, lastPlay: Int = 0): Store.User {
        val user = TestSupport.logIn(mobile)
        synchronized(store) {
            store.orders.add(Store.Order().apply {
                // Inside apply, id is the new order's own id, so its number is "T" followed by
                // that id.
                id = store.nextId++; userId = user.id; productId = classId; type = "1"; flag = 1; orderNo = "T$id"
            })
            store.studyLogs.add(Store.StudyLog().apply {
                userId = user.id; this.classId = classId; this.videoId = videoId; studyTime = seconds
                // Today's date in the device's default time zone, as yyyy-MM-dd, so the log counts
                // as today's study.
                lastPlayTime = lastPlay; day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
            })
        }
        return user
    }

    /** The main screen's Study tab, after a tap on it. */
    private fun studyTab(): StudyFragment {
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.tv_learn).performClick()
        var study: StudyFragment? = null
        // "f2" is ViewPager2's default tag for the third page; the lookup is repeated on each poll
        // until that fragment is resumed.
        waitUntil { study = main.supportFragmentManager.findFragmentByTag("f2") as StudyFragment?; study?.isResumed == true }
        return study!!
    }

    private fun text(f: Fragment, id: Int) = f.requireView().findViewById<TextView>(id).text.toString()

    private fun learning(study: StudyFragment): StudyingFragment {
        var page: StudyingFragment? = null
        // The Study tab's own pager holds the learning list as its first page, "f0"; the wait ends
        // once its view exists.
        waitUntil { page = study.childFragmentManager.findFragmentByTag("f0") as StudyingFragment?; page?.view != null }
        return page!!
    }

    private fun tapRow(rv: RecyclerView, pos: Int) {
        // laidOut returns the list after laying it out, so the row's view holder exists before it
        // is tapped.
        laidOut(rv).findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    }

    /**
     * setup() runs the player through create, start and resume; the controller is also added to
     * ScreenTest's opened list.
     */
    private fun player(intent: Intent?) = Robolectric.buildActivity(VideoPlayActivity::class.java, intent).also { opened.add(it) }.setup()

    /** From the Study tab's learning list to the lesson list of the one course, then lesson [pos]. */
    private fun openLesson(pos: Int): ActivityController<VideoPlayActivity> {
        val list = learning(studyTab()).requireView().findViewById<RecyclerView>(R.id.rv_my_learn)
        waitUntil { (list.adapter as StudyAdapter).data.isNotEmpty() }
        tapRow(list, 0)
        // Each tap starts an activity through an intent, which next() hands on to the next screen.
        val detail = open(StudyDetailActivity::class.java, next())
        val lessons = detail.findViewById<RecyclerView>(R.id.rv_chapter_list)
        waitUntil { (lessons.adapter as StudyChapterAdapter).data.isNotEmpty() }
        tapRow(lessons, pos)
        return player(next())
    }

    @Test
    fun j36_studyTabShowsServerStatsAndTheCourseUnderLearning() {
        buyer("13900000036", 101, 1001, 7200)
        val study = studyTab()
        // 7200 s seeded for today shows as 2 in the total and 120 in today's field, so the total
        // is in hours and today's time in minutes.
        waitUntil { text(study, R.id.tv_time_total) == "2" }
        assertEquals("120", text(study, R.id.tv_time_today))
        val rows = learning(study).requireView().findViewById<RecyclerView>(R.id.rv_my_learn).adapter as StudyAdapter
        waitUntil { rows.data.isNotEmpty() }
        assertEquals(listOf(101), rows.data.map { it.classBeanList[0].classes.id })
    }

    @Test
    fun j36_loggedOutShowsTheLoginPanelWithoutRequests() {
        val study = studyTab()
        // Real time is given to any background request before the looper runs, so an unexpected
        // request would have had time to act.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, study.requireView().findViewById<View>(R.id.ll_login_out).visibility)
        assertEquals(View.GONE, study.requireView().findViewById<View>(R.id.ll_content).visibility)
        assertNull(next()) // a request without a token gets a 401, which opens the login screen
    }

    @Test
    fun j37_lessonListOpensThePlayerWithThatLesson() {
        buyer("13900000037", 102, 1021, 60)
        // Position 1 is the course's second lesson.
        val player = openLesson(1).get()
        val lesson = player.intent.getSerializableExtra("bundle_bean") as StudyChapterBean
        assertEquals(1022, lesson.id)
        // classId is compared through its string parsed as a double, so 102 and 102.0 both pass.
        assertEquals(102, lesson.classId.toString().toDouble().toInt())
    }

    @Test
    fun j38_playerResumesAtServerPositionAndPauseSendsWatchedTime() {
        // 3599 s already studied and a saved position of 90 s.
        val user = buyer("13900000038", 103, 1031, 3599, lastPlay = 90)
        val controller = openLesson(0)
        val view = controller.get().findViewById<AliyunVodPlayerView>(R.id.video_view)
        // The newest log the player sent for this user and lesson at position [at], or null if
        // there is none yet.
        fun sent(video: Int, at: Int) = synchronized(store) { store.studyLogs.lastOrNull { it.userId == user.id && it.videoId == video && it.lastPlayTime == at } }
        // Play 5 s from the server's 90 s, pause, and again: each pause sends the position; the time played counts once.
        for (at in listOf(95, 100)) {
            waitUntil { view.isPlaying }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            // A wall-clock wait on top of the looper's fake 5 s.
            Thread.sleep(2100)
            shadowOf(Looper.getMainLooper()).idle() // the study timer's ticks, run on the main thread
            controller.pause()
            waitUntil { sent(1031, at) != null }
            // Resuming plays on from the paused position, so the second pause sends 100.
            controller.resume()
        }
        // The backend's total for the lesson is the 3599 s seeded plus the time that the last
        // report says was played.
        assertEquals(3599 + sent(1031, 100)!!.studyTime, synchronized(store) { store.studied(user.id, 103, 1031) })
        // The stats now count the watched time: 3599 s + at least 1 s is one hour.
        val study = studyTab()
        // The total passes 3600 s, so it shows 1 hour.
        waitUntil { text(study, R.id.tv_time_total) == "1" }

        // Mistake: a lesson without a video URL plays nothing: its pause sends no watched time.
        val bare = StudyChapterBean().apply { id = 1032; classId = 103 }
        // The lesson has an id and course but no video, so the player has nothing to play.
        val none = player(Intent(controller.get(), VideoPlayActivity::class.java).putExtra("bundle_bean", bare))
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(1100)
        none.pause()
        waitUntil { sent(1032, 0) != null }
        // The pause still sends a log, at position 0 with no time studied.
        assertEquals(0, sent(1032, 0)!!.studyTime)
    }

    @Test
    fun j39_handoutTabDownloadsAndShowsThePdfPages() {
        buyer("13900000039", 104, 1041, 10)
        val player = openLesson(0).get()
        var pages: RecyclerView.Adapter<*>? = null
        waitUntil { pages = player.findViewById<VerticalPdfViewPager>(R.id.verticalPdfViewPager)?.adapter; pages != null }
        // The handout served for this lesson gives one page.
        assertEquals(1, pages!!.itemCount)
    }

    @Test
    fun j39_leavingBeforeThePdfArrives() {
        buyer("13900000239", 104, 1041, 10)
        val controller = openLesson(0)
        // A value in the handout LiveData marks that the download has started.
        waitUntil { // until its download has just started
            controller.get().supportFragmentManager.fragments.filterIsInstance<PdfFragment>().firstOrNull()
                ?.let { ViewModelProvider(it)[PdfViewModel::class.java].handoutBean.value } != null
        }
        // The screen is destroyed while the download is still running.
        controller.destroy()
        Thread.sleep(500)
        // The test passes if this runs without throwing.
        shadowOf(Looper.getMainLooper()).idle() // the download ends with no screen to show it on
    }

    @Test
    fun j39_lessonNotBoughtDownloadsNothing() {
        TestSupport.logIn("13900000139")
        // The user owns no order for course 105, so its lesson is not bought.
        val bare = StudyChapterBean().apply { id = 1052; classId = 105 }
        val player = player(Intent(app, VideoPlayActivity::class.java).putExtra("bundle_bean", bare)).get()
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        // The PDF viewer never gets an adapter, meaning no handout was shown.
        assertNull(player.findViewById<VerticalPdfViewPager>(R.id.verticalPdfViewPager).adapter)
    }

    @Test
    fun j40_castScreenListsRegisteredDeviceAndCastsTheLesson() {
        buyer("13900000040", 105, 1051, 10)
        // Resets the cast manager's shared state left by other tests.
        ControlManager.getInstance().destroy()
        // A device is registered by its friendly name alone; the cast screen lists what
        // DeviceManager holds.
        DeviceManager.getInstance().addDevice(ClingDevice(Device(DeviceDetails("客厅电视"))))
        val player = openLesson(0).get()
        player.findViewById<ImageView>(R.id.img_screen_cast).performClick()
        val cast = open(ScreenCastActivity::class.java, next())
        val devices = cast.findViewById<RecyclerView>(R.id.rv_cast_device)
        assertEquals(listOf("客厅电视"), (devices.adapter as CastDeviceAdapter).data.map { it.device.details.friendlyName })

        tapRow(devices, 0)
        // Mistake: a second tap while connecting only says so.
        tapRow(devices, 0)
        // The second tap, made while the first is still connecting, only shows this toast.
        assertEquals(cast.getString(R.string.connecting_cast_device), ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After a second of looper time the cast is playing, and the cast screen has finished with
        // RESULT_OK.
        assertEquals(ControlManager.CastState.PLAYING, ControlManager.getInstance().state)
        assertTrue(cast.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(cast).resultCode)

        // A tap on another TV casts there; it doesn't pause the cast on the first.
        DeviceManager.getInstance().addDevice(ClingDevice(Device(DeviceDetails("卧室电视"))))
        player.findViewById<ImageView>(R.id.img_screen_cast).performClick()
        val other = open(ScreenCastActivity::class.java, next())
        val rows = other.findViewById<RecyclerView>(R.id.rv_cast_device)
        // The new TV's row is found by name, since its position in the list isn't fixed.
        tapRow(rows, (rows.adapter as CastDeviceAdapter).data.indexOfFirst { it.device.details.friendlyName == "卧室电视" })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(ControlManager.CastState.PLAYING, ControlManager.getInstance().state)
        assertTrue(other.isFinishing)
    }
}
