/*
 * Shows four main tabs in a ViewPager2 with swiping turned off, so pages change only through the
 * tab views or an event. Each tab click recolors all four tab views through setSelect and then
 * jumps to the page with the same index in the fragment list, so the click indexes must follow
 * that list's order. The activity registers for events and switches to the course tab on code 257.
 * A back press exits only when it comes within two seconds of the previous one.
 */
package com.fenvivia.app.ui

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import com.seldato.common.base.BaseActivity
import com.seldato.common.base.EventMessage
import com.seldato.common.utils.StatusBarUtil
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.R
import com.fenvivia.app.adpter.MyFragmentStateAdapter
import com.fenvivia.app.widget.DrawableTextView
import com.fenvivia.app.ui.course.CourseFragment
import com.fenvivia.app.ui.home.HomeFragment
import com.fenvivia.app.ui.personal.PersonalFragment
import com.fenvivia.app.ui.study.StudyFragment

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {
    // Time of the last back press; because it starts at 0, the first press always falls outside
    // the two-second window.
    private var onBackPressedTime: Long = 0

    // Each fragment is built once, on first use, when initView puts it in the list.
    private val mHomeFragment by lazy { HomeFragment.newInstance() }
    private val mCourseFragment by lazy { CourseFragment.newInstance() }
    private val mLearnFragment by lazy { StudyFragment.newInstance() }
    private val mMeFragment by lazy { PersonalFragment.newInstance() }

    override fun bindLayout(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        StatusBarUtil.transparent(this)
        tv_home.setOnClickListener {
            tv_home.setSelect()
            switchFragment(0)
        }
        tv_course.setOnClickListener {
            tv_course.setSelect()
            switchFragment(1)
        }
        tv_learn.setOnClickListener {
            tv_learn.setSelect()
            switchFragment(2)
        }
        tv_me.setOnClickListener {
            tv_me.setSelect()
            switchFragment(3)
        }

        // List order fixes the page indexes: home 0, course 1, learn 2, me 3.
        val fragmentList = arrayListOf(
            mHomeFragment, mCourseFragment, mLearnFragment, mMeFragment
        )
        val adapter = MyFragmentStateAdapter(this, fragmentList)
        viewpager_main.isUserInputEnabled = false
        viewpager_main.adapter = adapter
        // Keeps up to two pages on either side of the current page laid out offscreen.
        viewpager_main.offscreenPageLimit = 2
    }

    override fun initData() {

    }

    override fun onReceiveEvent(event: EventMessage<*>) {
        super.onReceiveEvent(event)
        // Code 257 sets the status bar color and selects the course tab, just as a click on it
        // would.
        if (event.code == 257) {
            StatusBarUtil.setColor(this, R.color.color_white)
            tv_course.setSelect()
            switchFragment(1)
        }
    }

    // Returning true registers this activity for events, and onReceiveEvent depends on that.
    override fun isRegisteredEventBus(): Boolean {
        return true
    }

    private fun switchFragment(index: Int) {
        // Passing false jumps to the page without the scroll animation.
        viewpager_main.setCurrentItem(index, false)
    }

    // Resets all four tab views to grey text and unselected icons, then gives the tab it is called
    // on the theme color and its selected icon, so only that tab looks active afterward.
    private fun DrawableTextView.setSelect() {
        tv_home.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.color_text_999))
        tv_course.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.color_text_999))
        tv_learn.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.color_text_999))
        tv_me.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.color_text_999))

        tv_home.setDrawable(
            1, ContextCompat.getDrawable(
                this@MainActivity, R.drawable.ic_main_home_unselected
            )
        )
        tv_course.setDrawable(
            1, ContextCompat.getDrawable(
                this@MainActivity, R.drawable.ic_main_course_unselected
            )
        )
        tv_learn.setDrawable(
            1, ContextCompat.getDrawable(this@MainActivity, R.drawable.ic_main_learn_unselected)
        )
        tv_me.setDrawable(
            1, ContextCompat.getDrawable(this@MainActivity, R.drawable.ic_main_me_unselected)
        )

        this@setSelect.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.color_theme))
        // The receiver's id picks its selected icon; a view with any other id only gets the color.
        when (id) {
            R.id.tv_home -> {
                setDrawable(
                    1, ContextCompat.getDrawable(
                        this@MainActivity, R.drawable.ic_main_home_selected
                    )
                )
            }

            R.id.tv_course -> {
                setDrawable(
                    1, ContextCompat.getDrawable(
                        this@MainActivity, R.drawable.ic_main_course_selected
                    )
                )
            }

            R.id.tv_learn -> {
                setDrawable(
                    1, ContextCompat.getDrawable(
                        this@MainActivity, R.drawable.ic_main_learn_selected
                    )
                )
            }

            R.id.tv_me -> {
                setDrawable(
                    1, ContextCompat.getDrawable(
                        this@MainActivity, R.drawable.ic_main_me_selected
                    )
                )
            }
        }
    }

    companion object {
        fun newInstance(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * NEW_TASK together with CLEAR_TASK removes the activities already in the task, so
         * MainActivity becomes its only activity.
         */
        fun newClearTaskInstance(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
    }

    override fun onBackPressed() {
        // For example, take presses at 10000 ms and 11500 ms. With the last press at 0, the first
        // gives an elapsed time of 10000, which is over 2000, so it shows the toast. The second
        // gives 1500 and exits. The time is stored before the check, so each press restarts the
        // window.
        val elapsed = System.currentTimeMillis() - onBackPressedTime
        onBackPressedTime = System.currentTimeMillis()
        if (elapsed > 2000) {
            ToastUtil.show(getString(R.string.press_again_to_exit))
        } else {
            super.onBackPressed()
        }
    }
}
