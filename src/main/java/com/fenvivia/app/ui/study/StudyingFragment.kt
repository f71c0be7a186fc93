/*
 * Shows one tab of the user's purchased courses, either those still in progress or those finished,
 * picked by the type stored in the fragment arguments. On first lazy load it wires up the list and
 * pull-to-refresh, then asks StudyViewModel for purchased courses only when an Authorization value
 * is saved. The observer on purchasedCourse filters each result for this tab and hands it to the
 * adapter. Event codes 1 and 260 from the event bus trigger the same reload.
 */
package com.fenvivia.app.ui.study

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.seldato.common.base.BaseLazyFragment
import com.seldato.common.base.EventMessage
import com.seldato.common.utils.EventBusUtil
import com.seldato.common.utils.SharedPreferencesUtil
import com.fenvivia.app.R
import com.fenvivia.app.adpter.StudyAdapter
import com.fenvivia.app.ui.study.videmodel.StudyViewModel

class StudyingFragment : BaseLazyFragment() {

    companion object {
        const val TYPE_LEARNING = 0
        const val TYPE_LEARNED = 1

        fun newInstance(type: Int): StudyingFragment {
            val fragment = StudyingFragment()
            val bundle = Bundle()
            bundle.putInt("bundle_type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * arguments!! throws if the fragment was not built through newInstance with a bundle; a bundle
     * without the key falls back to TYPE_LEARNING.
     */
    private val mType by lazy { arguments!!.getInt("bundle_type", TYPE_LEARNING) }
    private val mAdapter: StudyAdapter by lazy { StudyAdapter(null) }
    private val mViewModel: StudyViewModel by lazy { createViewModel(StudyViewModel::class) }

    override fun bindLayout(): Int {
        return R.layout.fragment_studying
    }

    override fun isRegisteredEventBus(): Boolean {
        return true
    }

    override fun lazyLoad() {
        // Reading classBeanList[0] relies on the observer keeping only courses whose classBeanList
        // is not empty.
        mAdapter.setOnItemClickListener { _, _, i ->
            val bean = mAdapter.getItem(i)
            StudyDetailActivity.newInstance(
                mContext,
                bean!!.classBeanList[0].classes.id.toString()
            )
        }
        requireView().findViewById<RecyclerView>(R.id.rv_my_learn).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_my_learn).adapter = mAdapter

        // With no saved Authorization value no request is made, so the tab shows only the empty
        // view.
        if (TextUtils.isEmpty(SharedPreferencesUtil["Authorization", ""])) {
            addEmptyView()
        } else {
            mViewModel.getPurchasedCourses()
        }

        // Each emission first stops the refresh spinner, so both the first load and
        // pull-to-refresh end here.
        mViewModel.purchasedCourse.observe(this, Observer {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false

            it?.let {
                it.filter { it.classBeanList.isNotEmpty() }
                    .filter { (mType == TYPE_LEARNING && it.progress.toDouble() != 100.0) || (mType == TYPE_LEARNED && it.progress.toDouble() == 100.0) }.apply {
                        mAdapter.setNewData(this)
                    }
            }

            // Runs on every emission, but addEmptyView attaches a view only once.
            addEmptyView()
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            // Without a saved Authorization value there is nothing to reload, so the spinner is
            // cleared at once instead of waiting for the observer.
            if (TextUtils.isEmpty(SharedPreferencesUtil["Authorization", ""])) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                    false
            } else {
                mViewModel.getPurchasedCourses()
            }

        }

    }

    private fun addEmptyView() {
        // This guard stops repeated observer calls from inflating and attaching a new empty view
        // each time.
        if (mAdapter.emptyViewCount == 0) {
            val emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_study, null)
            when (mType) {
                TYPE_LEARNING -> {
                    emptyView.findViewById<TextView>(R.id.tv_hint).text =
                        getString(R.string.no_apply_courses)
                    emptyView.findViewById<ImageView>(R.id.img_select_course).visibility =
                        View.VISIBLE
                    emptyView.findViewById<ImageView>(R.id.img_select_course).setOnClickListener {
                        // Posts event code 257 with no payload for another event-bus subscriber to
                        // handle.
                        EventBusUtil.post(
                            257,
                            null
                        )
                    }
                }
                TYPE_LEARNED -> {
                    emptyView.findViewById<TextView>(R.id.tv_hint).text =
                        getString(R.string.no_learn_finish_course)
                    // INVISIBLE keeps the button's space in the layout while hiding it.
                    emptyView.findViewById<ImageView>(R.id.img_select_course).visibility =
                        View.INVISIBLE
                }
            }

            mAdapter.setEmptyView(emptyView)

        }


    }

    override fun onReceiveEvent(event: EventMessage<*>) {
        super.onReceiveEvent(event)
        // Codes 1 and 260 both reload the course list; other codes are left to the base class.
        when (event.code) {
            1 -> {
                mViewModel.getPurchasedCourses()
            }
            260 -> {
                mViewModel.getPurchasedCourses()
            }
        }
    }

}
