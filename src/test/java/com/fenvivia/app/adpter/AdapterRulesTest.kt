package com.fenvivia.app.adpter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvivia.app.R
import com.fenvivia.app.bean.course.ClassesBean
import com.fenvivia.app.bean.course.CourseBean
import com.fenvivia.app.bean.course.CourseMultipleItem
import com.fenvivia.app.bean.course.TeacherBean
import com.fenvivia.app.bean.personal.DeviceBean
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

    private fun course(name: String, finished: Int): CourseBean {
        val classes = ClassesBean()
        classes.name = name
        classes.isFinished = finished
        classes.subjectName = "数学"
        return CourseBean().apply { this.classes = classes; teacher = TeacherBean() }
    }

    @Test
    fun sectionAndTypedRowsUseTheirOwnLayouts() {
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
        assertEquals(activity.getString(R.string.great_teacher), head.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(activity.getString(R.string.great_teacher_subtitle), head.findViewById<TextView>(R.id.tv_subtitle).text)
        val great = rv.getChildAt(1)
        assertNotNull(great.findViewById(R.id.tv_introduction))
        assertEquals("名师课", great.findViewById<TextView>(R.id.tv_course_name).text)
        assertEquals("", rv.getChildAt(2).findViewById<TextView>(R.id.tv_subtitle).text)
        val common = rv.getChildAt(3)
        assertNull(common.findViewById(R.id.tv_introduction))
        assertEquals("数", common.findViewById<TextView>(R.id.btn_tag).text)
        // isFinished 0: the updating label shows instead of the detail button
        assertEquals(View.VISIBLE, common.findViewById<View>(R.id.tv_updating).visibility)
        assertEquals(View.INVISIBLE, common.findViewById<View>(R.id.btn_show_detail).visibility)
    }

    @Test
    fun childClickReachesTheListenerWithItsRow() {
        val devices = (1..3).map { i -> DeviceBean().apply { id = i; device = "设备$i"; createTime = "2024-01-0$i" } }
        val rv = RecyclerView(activity)
        rv.layoutManager = LinearLayoutManager(activity)
        val adapter = EquipAdapter(devices)
        rv.adapter = adapter
        var clicked: Pair<Int, Int>? = null
        adapter.setOnItemChildClickListener { a, view, position ->
            clicked = view.id to (a.getItem(position) as DeviceBean).id
        }
        show(rv)

        rv.getChildAt(2).findViewById<View>(R.id.img_device_delete).performClick()
        assertEquals(R.id.img_device_delete to 3, clicked)
        // the row itself is no child registered with addOnClickListener
        clicked = null
        rv.getChildAt(1).performClick()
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
    fun addTileIsOneCellOfTheGrid() {
        // FeedbackActivity: the adapter holds its image list, the add tile is a footer "as flow"
        val images = arrayListOf<String>()
        val adapter = FeedbackImageAdapter(images)
        val rv = RecyclerView(activity)
        rv.layoutManager = GridLayoutManager(activity, 4)
        adapter.addFooterView(LayoutInflater.from(activity).inflate(R.layout.layout_add_feedback_image, null))
        adapter.setFooterViewAsFlow(true)
        rv.adapter = adapter
        show(rv)
        assertEquals(1, adapter.footerLayoutCount)
        assertEquals(1, adapter.itemCount)
        val lookup = (rv.layoutManager as GridLayoutManager).spanSizeLookup
        assertEquals(1, lookup.getSpanSize(0))
        // a quarter of the row wide, at the start of the row
        val tile = rv.getChildAt(0)
        assertEquals(0, tile.left)
        assertEquals(1080 / 4, tile.width)

        adapter.removeAllFooterView()
        show(rv)
        assertEquals(0, adapter.footerLayoutCount)
        assertEquals(0, rv.childCount)
    }
}
