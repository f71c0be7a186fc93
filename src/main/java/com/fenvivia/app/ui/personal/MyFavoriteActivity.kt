/*
 * Builds a favorites screen with two tabs, course and news, each backed by a MyFavoriteFragment in
 * a ViewPager2. initView sets up the top bar. initData calls initTabSegment, which styles one
 * shared tab builder and the indicator, adds both tabs and selects the first. It then gives the
 * pager a fragment adapter and links the tab segment to the pager. The tab count and order must
 * match the fragment list so that each tab shows the fragment of its own type.
 */
package com.fenvivia.app.ui.personal

import android.content.Context
import android.content.Intent
import android.view.Gravity
import androidx.viewpager2.widget.ViewPager2
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator
import com.qmuiteam.qmui.widget.tab.QMUITabSegment2
import com.seldato.common.base.BaseActivity
import com.fenvivia.app.R
import com.fenvivia.app.adpter.MyFragmentStateAdapter

class MyFavoriteActivity : BaseActivity() {

    override fun initView() {
        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton()
            .setOnClickListener { finish() }
        findViewById<QMUITopBar>(R.id.topBar).setTitle(getString(R.string.my_favorite))
    }


    override fun initData() {
        initTabSegment()
    }

    private fun initTabSegment() {
        val builder = findViewById<QMUITabSegment2>(R.id.tabSegment).tabBuilder()
        builder.setGravity(Gravity.CENTER)
        // The value is 2 dp in pixels for the current screen density, and it is passed to the
        // indicator.
        val space: Int = QMUIDisplayHelper.dp2px(mContext, 2)
        findViewById<QMUITabSegment2>(R.id.tabSegment).setIndicator(QMUITabIndicator(space, false, false))
        // The first color is for tabs that are not selected and the second is for the selected
        // tab.
        builder.setDynamicChangeIconColor(true)
            .setColor(
                mContext.getColor(R.color.color_tab),
                mContext.getColor(R.color.color_theme)
            )

        findViewById<QMUITabSegment2>(R.id.tabSegment).addTab(
            builder
                .setText(getString(R.string.course))
                .build(mContext)
        )
        // The same builder is reused, so the gravity and colors set above apply to this tab as
        // well; only the text changes.
        findViewById<QMUITabSegment2>(R.id.tabSegment).addTab(
            builder.setText(getString(R.string.news)).build(mContext)
        )

        findViewById<QMUITabSegment2>(R.id.tabSegment).selectTab(0)
        findViewById<QMUITabSegment2>(R.id.tabSegment).notifyDataChanged()

        val mFragments: MutableList<MyFavoriteFragment> = ArrayList()
        // Fragments are added in the same order as the tabs, so TYPE_COURSE goes with the course
        // tab and TYPE_NEWS with the news tab.
        mFragments.add(MyFavoriteFragment.newInstance(MyFavoriteFragment.TYPE_COURSE))
        mFragments.add(MyFavoriteFragment.newInstance(MyFavoriteFragment.TYPE_NEWS))
        // The fragments are hosted by this activity, and the list order gives page 0 to course and
        // page 1 to news.
        findViewById<ViewPager2>(R.id.contentViewPager).adapter = MyFragmentStateAdapter(this, mFragments)
        // This runs after the pager has its adapter, so the two tabs are linked to pages that
        // already exist.
        findViewById<QMUITabSegment2>(R.id.tabSegment).setupWithViewPager(findViewById(R.id.contentViewPager))
    }


    companion object {

        fun newInstance(context: Context) {
            context.startActivity(Intent(context, MyFavoriteActivity::class.java))
        }
    }

    override fun bindLayout(): Int = R.layout.activity_my_favorite
}
