package com.fenvivia.app.adpter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvivia.app.R
import com.fenvivia.app.bean.course.ClassesBean
import com.fenvivia.app.bean.course.CourseBean
import com.fenvivia.app.bean.course.CourseMultipleItem
import com.fenvivia.app.bean.course.TeacherBean
import com.fenvivia.app.bean.shop.CommodityBean
import com.fenvivia.app.bean.shop.CommoditySection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The list rules the screens rest on, through the app's own adapters: section and multi-type rows
 * take their own layouts, child clicks report the row, the empty view shows only while the list is
 * empty, and FeedbackActivity's add tile is one cell of its grid.
 */
@RunWith(RobolectricTestRunner::class)
class AdapterRulesTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Puts the list on screen at phone size and lays it out. */
    private fun show(rv: RecyclerView): RecyclerView {
        activity.setContentView(rv)
        rv.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        rv.layout(0, 0, 1080, 1920)
        return rv
    }

    private fun course(name: String, finished: Int) = CourseBean().apply {
        classes = ClassesBean().apply { this.name = name; isFinished = finished; subjectName = "数学" }
        teacher = TeacherBean()
    }

    @Test
    fun sectionAndTypedRowsUseTheirOwnLayouts() {
        // CourseListFragment: section heads, then featured (type 2) and common (type 3) courses
        val rv = RecyclerView(activity)
        rv.layoutManager = LinearLayoutManager(activity)
        val adapter = CourseAdapter(null)
        rv.adapter = adapter
        adapter.setNewData(
            arrayListOf(
                CourseMultipleItem(true, activity.getString(R.string.great_teacher)),
                CourseMultipleItem(CourseMultipleItem.GREAT_TEACHER, course("名师课", 1)),
                CourseMultipleItem(true, "提高班"),
                CourseMultipleItem(CourseMultipleItem.COMMON_TEACHER, course("更新课", 0))
            )
        )
        show(rv)

        val head = rv.getChildAt(0)
        assertEquals(activity.getString(R.string.great_teacher_subtitle), head.findViewById<TextView>(R.id.tv_subtitle).text)
        assertEquals("提高班", rv.getChildAt(2).findViewById<TextView>(R.id.tv_title).text)
        val great = rv.getChildAt(1)
        assertEquals("名师课", great.findViewById<TextView>(R.id.tv_course_name).text)
        assertNotNull(great.findViewById(R.id.tv_introduction))
        val common = rv.getChildAt(3)
        assertNull(common.findViewById(R.id.tv_introduction))
        assertEquals("数", common.findViewById<TextView>(R.id.btn_tag).text)
        assertEquals(View.VISIBLE, common.findViewById<View>(R.id.tv_updating).visibility)

        // MallActivity: in its two-column grid the section head takes the whole row
        val mall = RecyclerView(activity)
        mall.layoutManager = GridLayoutManager(activity, 2)
        val goods = CommodityAdapter(null)
        mall.adapter = goods
        goods.setNewData(listOf(CommoditySection(true, "热销"), CommoditySection(CommodityBean().apply { name = "手册" })))
        show(mall)
        assertEquals("热销", mall.getChildAt(0).findViewById<TextView>(R.id.tv_head).text)
        assertEquals(1080, mall.getChildAt(0).width)
        assertEquals("手册", mall.getChildAt(1).findViewById<TextView>(R.id.tv_commodity_name).text)
        assertEquals(540, mall.getChildAt(1).width)
    }

    @Test
    fun childClickReachesTheListenerWithItsRow() {
        // FeedbackActivity: the delete badge of an image removes that image
        val images = arrayListOf("/a.png", "/b.png", "/c.png")
        val rv = RecyclerView(activity)
        rv.layoutManager = GridLayoutManager(activity, 4)
        val adapter = FeedbackImageAdapter(images)
        rv.adapter = adapter
        var clicked: Pair<Int, Any?>? = null
        adapter.setOnItemChildClickListener { a, view, position ->
            clicked = view.id to a.getItem(position)
        }
        show(rv)

        rv.getChildAt(2).findViewById<View>(R.id.img_feedback_delete).performClick()
        assertEquals(R.id.img_feedback_delete to "/c.png", clicked)
        // the image itself is no child registered with addOnClickListener
        clicked = null
        rv.getChildAt(1).findViewById<View>(R.id.img_feedback).performClick()
        assertNull(clicked)
    }

    @Test
    fun emptyViewShowsOnlyWhileTheListIsEmpty() {
        val rv = RecyclerView(activity)
        rv.layoutManager = LinearLayoutManager(activity)
        val adapter = SearchHistoryAdapter(null)
        rv.adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty_search, rv)
        show(rv)
        assertEquals(1, adapter.emptyViewCount)
        assertEquals(1, rv.childCount)
        assertNull(rv.getChildAt(0).findViewById(R.id.tv_history))

        val history = mutableListOf("语文", "英语")
        adapter.setNewData(history)
        show(rv)
        assertEquals(0, adapter.emptyViewCount)
        assertEquals(2, rv.childCount)
        assertEquals("英语", rv.getChildAt(1).findViewById<TextView>(R.id.tv_history).text)

        // the adapter shows the list it was given: clearing it brings the empty view back
        history.clear()
        adapter.notifyDataSetChanged()
        show(rv)
        assertEquals(1, adapter.emptyViewCount)
        assertNull(rv.getChildAt(0).findViewById(R.id.tv_history))
    }

    @Test
    fun addTileIsOneCellOfTheGridAfterTheImages() {
        // FeedbackActivity: the adapter holds its image list; the add tile is a footer "as flow"
        val images = arrayListOf("/a.png", "/b.png")
        val adapter = FeedbackImageAdapter(images)
        val rv = RecyclerView(activity)
        rv.layoutManager = GridLayoutManager(activity, 4)
        adapter.addFooterView(LayoutInflater.from(activity).inflate(R.layout.layout_add_feedback_image, null))
        adapter.setFooterViewAsFlow(true)
        rv.adapter = adapter
        show(rv)
        assertEquals(1, adapter.footerLayoutCount)
        assertEquals(3, adapter.itemCount)
        // the tile is the third cell of the first row, a quarter of the row wide
        val tile = rv.getChildAt(2)
        assertNull(tile.findViewById(R.id.img_feedback))
        assertEquals(2 * 1080 / 4, tile.left)
        assertEquals(rv.getChildAt(0).top, tile.top)
        assertEquals(1080 / 4, tile.width)

        // a picked image joins the list the activity holds; the tile moves one cell on
        images.add("/c.png")
        adapter.notifyDataSetChanged()
        show(rv)
        assertEquals(3 * 1080 / 4, rv.getChildAt(3).left)

        adapter.removeAllFooterView()
        show(rv)
        assertEquals(0, adapter.footerLayoutCount)
        assertEquals(3, rv.childCount)
    }
}
