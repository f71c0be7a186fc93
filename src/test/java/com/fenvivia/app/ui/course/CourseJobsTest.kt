/*
 * Exercises the Course tab against the local backend. Subject pages list the seeded courses by
 * section, an unfinished course only toasts, and the recommend page's offer opens its course. A
 * course detail pages its chapters and plays a preview, favouriting follows the server state, and
 * the teacher page lists that teacher's courses. Helpers walk the user's path: tap the Course tab,
 * switch the ViewPager2 page, wait for the list, tap a row and open the intent it started.
 * ViewPager2 page fragments are found by the tag f plus their position. Holding the store's
 * monitor stalls the server's answers, so a test can act before a response arrives.
 */
package com.fenvivia.app.ui.course

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.fenvivia.app.R
import com.fenvivia.app.ScreenTest
import com.fenvivia.app.TestSupport
import com.fenvivia.app.TestSupport.seedClass
import com.fenvivia.app.TestSupport.waitUntil
import com.fenvivia.app.adpter.ChapterAdapter
import com.fenvivia.app.adpter.CourseAdapter
import com.fenvivia.app.bean.course.CourseBean
import com.fenvivia.app.ui.MainActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J24-J27: the Course tab, a course, its favourite and its teacher, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class CourseJobsTest : ScreenTest() {

    /** The main screen's Course tab, after a tap on it. */
    private fun courseTab(): CourseFragment {
        // A fresh MainActivity on each call, registered in opened so it is destroyed after the
        // test.
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.tv_course).performClick()
        var course: CourseFragment? = null
        // Waits until the fragment exists under tag f1 and its inner ViewPager2 has an adapter,
        // because pages can't be switched before that.
        waitUntil {
            course = main.supportFragmentManager.findFragmentByTag("f1") as CourseFragment?
            course?.view?.findViewById<ViewPager2>(R.id.viewpager)?.adapter != null
        }
        return course!!
    }

    /** The Course tab after a tap on tab [tab] (0 recommend, 1 "4", 2 "2", 3 "3"): its page. */
    private fun coursePage(course: CourseFragment, tab: Int): CourseListFragment {
        // Without smooth scrolling the page changes at once, so its fragment can appear on the
        // next looper pass.
        course.requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(tab, false)
        var page: CourseListFragment? = null
        waitUntil {
            page = course.childFragmentManager.findFragmentByTag("f$tab") as CourseListFragment?
            page?.view != null
        }
        return page!!
    }

    private fun rows(page: Fragment) = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Drops section headers and casts the rest, so any non-header item that is not a CourseBean
     * makes this throw.
     */
    private fun courses(page: Fragment) =
        (rows(page).adapter as CourseAdapter).data.filter { !it.isHeader }.map { it.t as CourseBean }

    /** Row [pos] of [rv], laid out. */
    private fun row(rv: RecyclerView, pos: Int): View {
        // An UNSPECIFIED height lets the RecyclerView lay out every row, so a view holder exists
        // for any position.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        rv.layout(0, 0, 1080, rv.measuredHeight)
        // Throws when the position has no holder, including -1 when no row matched.
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Taps the course row named [name] and returns the screen it starts. */
    private fun tapCourse(page: Fragment, name: String): Intent? {
        val rv = rows(page)
        row(rv, (rv.adapter as CourseAdapter).data.indexOfFirst { !it.isHeader && (it.t as CourseBean).classes.name == name }).performClick()
        // The next started activity's intent, or null when the tap started nothing.
        return next()
    }

    /** A course detail as the user reaches it from the "2" (junior high) tab. */
    private fun openDetail(name: String): CourseDetailActivity {
        val page = coursePage(courseTab(), 2)
        waitUntil { courses(page).isNotEmpty() }
        val intent = tapCourse(page, name)
        // Mistake: Play before the preview URL has loaded (the server is held meanwhile) does nothing.
        return synchronized(store) { open(CourseDetailActivity::class.java, intent).also { playIgnored(it) } }
    }

    /** Turns the last opened screen to landscape: its player fills the screen's height, and no more. */
    private fun playerFitsInLandscape(screen: AppCompatActivity) {
        // The landscape qualifier is added to the current configuration; configurationChange then
        // delivers it to the last opened controller.
        RuntimeEnvironment.setQualifiers("+land")
        opened.last().configurationChange()
        assertEquals(screen.resources.displayMetrics.heightPixels, screen.findViewById<View>(R.id.video_view).layoutParams.height)
    }

    private fun playIgnored(screen: AppCompatActivity) {
        screen.findViewById<ImageView>(R.id.img_play_video).performClick()
        // The player staying INVISIBLE shows that the tap did not start playback.
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.video_view).visibility)
    }

    @Test
    fun j24_subjectTabListsThatSubjectFromServer() {
        val course = courseTab()
        val page = coursePage(course, 2)
        waitUntil { courses(page).isNotEmpty() }
        // The expected names are the seed courses with classifyId 2; both lists are sorted, so the
        // server's order does not matter.
        val expected = store.seed.getAsJsonArray("classes").map { it.asJsonObject }
            .filter { it["classifyId"].asString == "2" }.map { it["name"].asString }
        assertEquals(expected.sorted(), courses(page).map { it.classes.name }.sorted())
        // Sections: each course under its type's header.
        val headers = (rows(page).adapter as CourseAdapter).data.filter { it.isHeader }.map { it.header }
        // Exactly two section heads, the improve class before the advanced class.
        assertEquals(listOf(app.getString(R.string.improve_class), app.getString(R.string.advanced_class)), headers)

        // Mistake: an unfinished course on the "3" tab only says it is being made.
        val high = coursePage(course, 3)
        waitUntil { courses(high).isNotEmpty() }
        val unfinished = seedClass("106")["name"].asString
        // A null intent shows that tapping seed course 106 opened no screen.
        assertNull(tapCourse(high, unfinished))
        assertEquals(app.getString(R.string.course_developing), ShadowToast.getTextOfLatestToast())

        // The recommend tab's first limited-time offer: its 查看详情 button opens that course.
        val offers = coursePage(course, 0).requireView().findViewById<RecyclerView>(R.id.rv_limited_time_offer)
        // The offers list fills after a server answer, so its item count is polled.
        waitUntil { offers.adapter!!.itemCount > 0 }
        row(offers, 0).findViewById<View>(R.id.btn_show_detail).performClick()
        // The course arrives in the bundle_bean extra, and its classes.id must equal the first
        // seeded offer's classId.
        val offered = next()!!.getSerializableExtra("bundle_bean") as CourseBean
        assertEquals(store.seed.getAsJsonArray("offers")[0].asJsonObject["classId"].asInt, offered.classes.id)
    }

    @Test
    fun j25_detailShowsChaptersFiveThenFifteenAndPlaysPreview() {
        // The course gets 20 lessons for this test.
        val videos = store.seed.getAsJsonArray("videos")
        // Twenty extra videos for class 105, with ids 90501 to 90520 and seq 11 to 30, each 300
        // seconds long and with audition 0.
        val added = (1..20).map { n ->
            JsonObject().apply {
                addProperty("id", 90500 + n); addProperty("classId", 105); addProperty("seq", 10 + n)
                addProperty("section", "第${10 + n}节"); addProperty("title", "练习$n"); addProperty("second", 300); addProperty("audition", 0)
            }.also { videos.add(it) }
        }
        // finally removes the added videos, since every test in the JVM shares the one lazily
        // started backend and its seed.
        try {
            val detail = openDetail(seedClass("105")["name"].asString)
            val player = detail.findViewById<AliyunVodPlayerView>(R.id.video_view)

            val chapters = detail.findViewById<RecyclerView>(R.id.rv_chapter).adapter as ChapterAdapter
            // The first load shows 5 chapters; one load-more tap brings the list to 15, so it adds
            // 10 here.
            waitUntil { chapters.data.size == 5 }
            detail.findViewById<TextView>(R.id.tv_load_more).performClick()
            // Checked right after the tap, without polling.
            assertEquals(15, chapters.data.size)

            // Play is tapped again on each pass until the preview URL has arrived and the player
            // becomes visible.
            waitUntil { detail.findViewById<ImageView>(R.id.img_play_video).performClick(); player.visibility == View.VISIBLE }
            assertTrue(player.isPlaying)
            playerFitsInLandscape(detail)
        } finally {
            added.forEach { videos.remove(it) }
        }
    }

    @Test
    fun j26_favouriteFlipsServerStateAndIcon() {
        // A separate mobile number keeps this user's favourites apart from the users of other
        // tests.
        val user = TestSupport.logIn("13900000026")
        val detail = openDetail(seedClass("102")["name"].asString)
        val favorites = detail.findViewById<TextView>(R.id.tv_favorites)
        // A type 1 record with favoritesId 102 is this course's favourite on the server.
        fun onServer() = synchronized(store) { store.favorites.any { it.userId == user.id && it.type == 1 && it.favoritesId == "102" } }
        // Waits for the detail to load its favourite state, which starts unfavourited.
        waitUntil { favorites.text == detail.getString(R.string.favorites) }

        favorites.performClick()
        // The icon flips only once the server has answered.
        assertEquals(detail.getString(R.string.favorites), favorites.text)
        waitUntil { favorites.text == detail.getString(R.string.add_favorites) }
        assertTrue(onServer())
        // compoundDrawables[1] is the top drawable; its resource id shows that the icon changed
        // too.
        assertEquals(R.drawable.ic_favorites_select, shadowOf(favorites.compoundDrawables[1]).createdFromResId)

        favorites.performClick()
        waitUntil { favorites.text == detail.getString(R.string.favorites) }
        // The second tap removes the record and restores the unselected grey icon.
        assertTrue(!onServer())
        assertEquals(R.drawable.ic_favorites_unselect_gray, shadowOf(favorites.compoundDrawables[1]).createdFromResId)
    }

    @Test
    fun j27_teacherPageListsTheTeachersCourses() {
        val detail = openDetail(seedClass("105")["name"].asString)
        // The started intent is taken from the detail activity's shadow, not from the
        // application's.
        detail.findViewById<View>(R.id.ll_teacher).performClick()
        val intent = shadowOf(detail).nextStartedActivity
        // Mistake: Play before the teacher's video URL has loaded does nothing.
        val teacher = synchronized(store) {
            open(TeacherDetailActivity::class.java, intent).also { playIgnored(it) }
        }
        val player = teacher.findViewById<AliyunVodPlayerView>(R.id.video_view)

        // Page 1 of the teacher screen holds the course list, found under tag f1 once its view and
        // courses exist.
        teacher.findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(1, false)
        var page: Fragment? = null
        waitUntil { page = teacher.supportFragmentManager.findFragmentByTag("f1"); page?.view != null && courses(page!!).isNotEmpty() }
        val uuid = seedClass("105")["teacherUuid"].asString
        // Expected: every seeded course with the same teacherUuid as course 105.
        val expected = store.seed.getAsJsonArray("classes").map { it.asJsonObject }
            .filter { it["teacherUuid"].asString == uuid }.map { it["name"].asString }
        assertEquals(expected.sorted(), courses(page!!).map { it.classes.name }.sorted())

        // As on the detail screen, Play is repeated until the teacher's video URL has loaded.
        waitUntil { teacher.findViewById<ImageView>(R.id.img_play_video).performClick(); player.visibility == View.VISIBLE }
        playerFitsInLandscape(teacher)
    }
}
