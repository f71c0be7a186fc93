/*
 * Checks that CourseAdapter binds each row kind into its own layout. It puts a header-and-course
 * list into a RecyclerView, lays the list out at phone size, and reads the views of its children.
 * Children are read by index, relying on all four rows being laid out within the 1920 px height,
 * so getChildAt(n) matches adapter position n. The course helper fills only what the binders read:
 * name, finished flag, subject and an empty teacher.
 */
package com.fenvivia.app.adpter

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvivia.app.R
import com.fenvivia.app.TestSupport.laidOut
import com.fenvivia.app.bean.course.ClassesBean
import com.fenvivia.app.bean.course.CourseBean
import com.fenvivia.app.bean.course.CourseMultipleItem
import com.fenvivia.app.bean.course.TeacherBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** CourseAdapter's rows: section heads, featured and common courses each bound in their own layout. */
@RunWith(RobolectricTestRunner::class)
class CourseAdapterTest {

    /**
     * One bare activity supplies the context and, through setContentView later, attaches the list
     * to a window.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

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
                CourseMultipleItem(CourseMultipleItem.GREAT_TEACHER, course("名师课", 1).apply { teacher = null }), // no teacher given
                CourseMultipleItem(true, "提高班"),
                CourseMultipleItem(CourseMultipleItem.COMMON_TEACHER, course("更新课", 0))
            )
        )
        activity.setContentView(rv)
        laidOut(rv)

        val head = rv.getChildAt(0)
        // The head titled with the great_teacher string gets the matching subtitle. The second
        // head is checked by its title text.
        assertEquals(activity.getString(R.string.great_teacher_subtitle), head.findViewById<TextView>(R.id.tv_subtitle).text)
        assertEquals("提高班", rv.getChildAt(2).findViewById<TextView>(R.id.tv_title).text)
        val great = rv.getChildAt(1)
        assertEquals("名师课", great.findViewById<TextView>(R.id.tv_course_name).text)
        // Only the featured layout has an introduction view, so its absence in row 3 shows the
        // common layout was used.
        assertNotNull(great.findViewById(R.id.tv_introduction))
        val common = rv.getChildAt(3)
        assertNull(common.findViewById(R.id.tv_introduction))
        // The tag shows the subject's first character, so 数学 gives 数.
        assertEquals("数", common.findViewById<TextView>(R.id.btn_tag).text)
        // isFinished 0 makes the updating label visible on a common row.
        assertEquals(View.VISIBLE, common.findViewById<View>(R.id.tv_updating).visibility)
    }
}
