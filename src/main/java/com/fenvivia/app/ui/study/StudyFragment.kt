/*
 * Hosts the study tab: two StudyingFragment pages (learning and learned) in a ViewPager paired
 * with a QMUI tab segment, plus a summary of today's, continuous and total study time. Whether the
 * content or the login prompt is shown is first decided in lazyLoad from the stored
 * "Authorization" token. After that, EventBus codes 1 and 2 switch it. Study time is requested
 * from StudyViewModel only when logged in, or when event 1 or 260 arrives, and the studyTime
 * observer writes whatever is delivered.
 */
package com.fenvivia.app.ui.study

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator
import com.seldato.common.base.BaseLazyFragment
import com.seldato.common.base.EventMessage
import com.seldato.common.utils.SharedPreferencesUtil
import com.fenvivia.app.R
import com.fenvivia.app.adpter.MyFragmentStateAdapter
import com.fenvivia.app.ui.login.OneKeyLoginActivity
import com.fenvivia.app.ui.study.videmodel.StudyViewModel
import kotlinx.android.synthetic.main.fragment_study.*

class StudyFragment : BaseLazyFragment() {


    companion object {
        fun newInstance() : StudyFragment {
            return StudyFragment()
        }
    }

    private val mViewModel : StudyViewModel by lazy {
        createViewModel(StudyViewModel::class)
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_study
    }

    override fun isRegisteredEventBus(): Boolean {
        return true
    }

    override fun lazyLoad() {
        initTabSegment()

        val fragments = ArrayList<Fragment>()
        // Page 0 is TYPE_LEARNING and page 1 is TYPE_LEARNED, in the same order as the tabs added
        // in initTabSegment.
        fragments.add(StudyingFragment.newInstance(StudyingFragment.TYPE_LEARNING))
        fragments.add(StudyingFragment.newInstance(StudyingFragment.TYPE_LEARNED))
        contentViewPager.adapter = MyFragmentStateAdapter(this,fragments)
        tabSegment.setupWithViewPager(contentViewPager)

        // The "" default makes a missing token and an empty one the same case, and both are
        // treated as logged out.
        val token : String = SharedPreferencesUtil.get("Authorization","")
        if (TextUtils.isEmpty(token)){
            ll_login_out.visibility = View.VISIBLE
            ll_content.visibility = View.GONE
        }else{
            ll_login_out.visibility = View.GONE
            ll_content.visibility = View.VISIBLE

            // This is the only request in lazyLoad, so the logged-out path leaves the time fields
            // untouched until a later event.
            mViewModel.getStudyTime()
        }

        ll_go_login.setOnClickListener {
            OneKeyLoginActivity.newInstance(mContext)
        }

        // This is observed in both login states. It only updates once getStudyTime has been
        // called.
        mViewModel.studyTime.observe(this, Observer {
            it?.let {
                tv_time_today.text = it.todayStudyMinutes.toString()
                tv_time_continuous.text = it.continuousStudy.toString()
                tv_time_total.text = it.cumulativeStudyHours.toString()


            }
        })

    }

    private fun initTabSegment(){
        val builder = tabSegment.tabBuilder()
            .setGravity(Gravity.CENTER)

        // The indicator is 2 dp tall, converted to pixels for the current screen density.
        val indicatorHeight = QMUIDisplayHelper.dp2px(
            context, 2
        )

        tabSegment.setIndicator(QMUITabIndicator(indicatorHeight, false, false))
        // Sets the normal colour and then the selected colour, which all tabs built from this
        // builder share.
        builder.setDynamicChangeIconColor(true)
            .setColor(mContext.getColor(R.color.color_tab), mContext.getColor(R.color.color_theme))

        // The same builder is reused, so setText changes only the label and both tabs keep the
        // gravity and colours set above.
        tabSegment.addTab(builder.setText(getString(R.string.learning)).build(context))
        tabSegment.addTab(builder.setText(getString(R.string.learn_finish)).build(context))

        tabSegment.selectTab(0)
        tabSegment.notifyDataChanged()
    }

    override fun onReceiveEvent(event: EventMessage<*>) {
        super.onReceiveEvent(event)
        when (event.code) {
            // logged in
            1 -> {
                // The ?. calls skip the update if the synthetic view lookup returns null, for
                // example when no view is currently attached.
                ll_login_out?.visibility = View.GONE
                ll_content?.visibility = View.VISIBLE
                mViewModel.getStudyTime()
            }
            // logged out
            2 -> {
                ll_login_out?.visibility = View.VISIBLE
                // Study time is not cleared here, so the last values remain in the hidden
                // ll_content.
                ll_content?.visibility = View.GONE
            }
            // study time changed
            260 -> {
                // This only refetches. If the user is logged out, ll_content stays hidden while
                // its values still update.
                mViewModel.getStudyTime()
            }
        }
    }

}
