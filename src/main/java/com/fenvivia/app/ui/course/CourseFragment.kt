/*
 * Shows a course screen whose tab segment bar is linked to a ViewPager2, and each of its four
 * pages is a CourseListFragment for one category. Once the view exists, the layout's top is padded
 * by the status bar height. The tabs and pages are built only when the BaseLazyFragment base class
 * calls lazyLoad. initTabSegment adds and styles the tabs first, then fills the pager and links
 * the two, so the order of the addTab calls must match the order of the page list.
 */
package com.fenvivia.app.ui.course

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator
import com.qmuiteam.qmui.widget.tab.QMUITabSegment2
import com.seldato.common.base.BaseLazyFragment
import com.fenvivia.app.R
import com.fenvivia.app.adpter.MyFragmentStateAdapter

class CourseFragment : BaseLazyFragment() {
    companion object {
        fun newInstance(): CourseFragment {
            return CourseFragment()
        }
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_course
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the top padding is set, to the status bar height in pixels, so the content starts
        // below the bar. The left, right and bottom padding are set to zero, which replaces any
        // padding given in the layout.
        requireView().findViewById<LinearLayout>(R.id.ll_background).setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(mContext), 0, 0)
    }

    /**
     * Tab and page setup waits for the base class to call this, rather than running in
     * onViewCreated.
     */
    override fun lazyLoad() {
        initTabSegment()
    }



    private fun initTabSegment() {
        // One builder is shared by all four tabs. Each setText changes only the label before
        // build, so the gravity, sizes, colours and typeface set once carry over to every tab.
        val builder = requireView().findViewById<QMUITabSegment2>(R.id.tabSegment).tabBuilder()
            .setGravity(Gravity.CENTER)

        // The indicator height is 2dp converted to pixels, for example 6px on a screen with
        // density 3.
        val indicatorHeight: Int = QMUIDisplayHelper.dp2px(mContext, 2)
        requireView().findViewById<QMUITabSegment2>(R.id.tabSegment).setIndicator(QMUITabIndicator(indicatorHeight, false, true))
        // The text size and colour pairs are given as unselected then selected, so the active tab
        // grows from 14sp to 16sp.
        builder.setDynamicChangeIconColor(true)
            .setTextSize(
                QMUIDisplayHelper.sp2px(mContext, 14),
                QMUIDisplayHelper.sp2px(mContext, 16)
            )
            .setColor(
                mContext.getColor(R.color.color_tab),
                mContext.getColor(R.color.color_text_000)
            )
            .setTypeface(null, Typeface.DEFAULT_BOLD)  //选中时字体加粗
        // Tabs are added in display order, so "recommend" is index 0, the tab that selectTab(0)
        // below makes active.
        requireView().findViewById<QMUITabSegment2>(R.id.tabSegment).addTab(
            builder.setText(getString(R.string.recommend))
                .build(mContext)
        )
        requireView().findViewById<QMUITabSegment2>(R.id.tabSegment).addTab(
            builder.setText(getString(R.string.language_training))
                .build(mContext)
        )
        requireView().findViewById<QMUITabSegment2>(R.id.tabSegment).addTab(
            builder.setText(getString(R.string.junior_high_school))
                .build(mContext)
        )
        requireView().findViewById<QMUITabSegment2>(R.id.tabSegment).addTab(
            builder.setText(getString(R.string.high_school))
                .build(mContext)
        )
        requireView().findViewById<QMUITabSegment2>(R.id.tabSegment).selectTab(0)
        // The bar is told to redraw after the tabs are added and the first one is selected.
        requireView().findViewById<QMUITabSegment2>(R.id.tabSegment).notifyDataChanged()
        val fragmentList = ArrayList<Fragment>()
        // Pages are matched to tabs by position: the four TYPE_ ids belong to the 1st to 4th tab
        // above.
        fragmentList.add(CourseListFragment.newInstance(CourseListFragment.TYPE_RECOMMEND))
        fragmentList.add(CourseListFragment.newInstance(CourseListFragment.TYPE_GRADE_LANGUAGE))
        fragmentList.add(CourseListFragment.newInstance(CourseListFragment.TYPE_GRADE_JUNIOR))
        fragmentList.add(CourseListFragment.newInstance(CourseListFragment.TYPE_GRADE_HIGH))

        // The adapter takes the page list as built. Linking the tab segment to the pager
        // afterwards keeps tab clicks and page swipes in step.
        requireView().findViewById<ViewPager2>(R.id.viewpager).adapter =
            MyFragmentStateAdapter(this, fragmentList)
        requireView().findViewById<QMUITabSegment2>(R.id.tabSegment)
            .setupWithViewPager(requireView().findViewById<ViewPager2>(R.id.viewpager))
    }
}
