package com.fenvivia.app.adpter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvivia.app.R
import org.junit.Assert.assertEquals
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
