/*
 * Shows orders as four swipeable pages, one per order status, under a tab strip. initView sets up
 * the top bar, then calls initTabSegment. That method adds four tabs, builds one OrderFragment per
 * status and hands the fragments to a ViewPager2 adapter. Last, it links the tab strip to the
 * pager, so tabs and pages select by the same index. The activity takes no extras and loads no
 * data itself.
 */
package com.fenvivia.app.ui.shop

import android.content.Context
import android.content.Intent
import android.view.Gravity
import androidx.fragment.app.Fragment
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator
import com.qmuiteam.qmui.widget.tab.QMUITabSegment2
import com.seldato.common.base.BaseActivity
import com.fenvivia.app.R
import com.fenvivia.app.adpter.MyFragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

class OrderActivity : BaseActivity() {

    override fun initView() {
        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<QMUITopBar>(R.id.topBar).updateBottomDivider(0, 0, 0, R.color.color_transparent)
        findViewById<QMUITopBar>(R.id.topBar).setTitle(R.string.my_order)
        initTabSegment()
    }

    private fun initTabSegment() {
        // One builder is reused for every tab. Each addTab call sets new text and colors before
        // build, while the centered gravity and dynamic icon color stay shared by all four tabs.
        val builder = findViewById<QMUITabSegment2>(R.id.tabSegment).tabBuilder().setGravity(Gravity.CENTER)
        // Converts 2 dp to pixels for this screen's density, e.g. 4 px at density 2.0.
        val indicatorHeight = QMUIDisplayHelper.dp2px(this, 2)
        findViewById<QMUITabSegment2>(R.id.tabSegment).setIndicator(QMUITabIndicator(indicatorHeight, false, false))
        builder.setDynamicChangeIconColor(true)
        // Tab order must match the fragment list below: tab i is paired with the fragment at index
        // i, which was created with the matching TYPE_ constant.
        findViewById<QMUITabSegment2>(R.id.tabSegment).addTab(builder.setText(getString(R.string.all)).setColor(
                getColor(R.color.color_tab),
                getColor(R.color.color_theme)).build(this))
        findViewById<QMUITabSegment2>(R.id.tabSegment).addTab(builder.setText(getString(R.string.unpaid)).setColor(
                getColor(R.color.color_tab),
                getColor(R.color.color_theme)).build(this))
        findViewById<QMUITabSegment2>(R.id.tabSegment).addTab(builder.setText(getString(R.string.paid)).setColor(
                getColor(R.color.color_tab),
                getColor(R.color.color_theme)).build(this))
        findViewById<QMUITabSegment2>(R.id.tabSegment).addTab(builder.setText(getString(R.string.cancelled)).setColor(
                getColor(R.color.color_tab),
                getColor(R.color.color_theme)).build(this))
        // Tab 0, All, is selected before the pager is attached. notifyDataChanged then applies the
        // tabs added above to the segment.
        findViewById<QMUITabSegment2>(R.id.tabSegment).selectTab(0)
        findViewById<QMUITabSegment2>(R.id.tabSegment).notifyDataChanged()
        val list = arrayListOf<Fragment>(
                OrderFragment.newInstance(OrderFragment.TYPE_ALL),
                OrderFragment.newInstance(OrderFragment.TYPE_UNPAID),
                OrderFragment.newInstance(OrderFragment.TYPE_PAID),
                OrderFragment.newInstance(OrderFragment.TYPE_CANCELED)
        )
        // The four fragments are created once, here, and passed to MyFragmentStateAdapter as a
        // fixed list.
        findViewById<ViewPager2>(R.id.viewpager).adapter = MyFragmentStateAdapter(this, list)
        // This runs after the adapter is set, so the pager already holds its four pages when the
        // tab strip is linked to it.
        findViewById<QMUITabSegment2>(R.id.tabSegment).setupWithViewPager(findViewById<ViewPager2>(R.id.viewpager))
    }

    override fun bindLayout(): Int {
        return R.layout.activity_order
    }

    override fun initData() {
    }

    companion object {
        fun newInstance(context: Context) {
            val intent = Intent(context, OrderActivity::class.java)
            context.startActivity(intent)
        }
    }
}
