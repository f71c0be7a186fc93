/*
 * Lists the courses the user has bought and lets them open one. initView wires the back button,
 * the title, the list with its adapter, a pull-to-refresh that asks StudyViewModel for the courses
 * again, and an item click that opens StudyDetailActivity. initData shows the loading dialog,
 * makes the first request and observes purchasedCourse. The first load and every refresh end in
 * that one observer, which closes the dialog, stops the refresh spinner, drops courses with no
 * class and hands the rest to the adapter.
 */
package com.fenvivia.app.ui.personal

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.qmuiteam.qmui.widget.QMUITopBar
import com.seldato.common.base.BaseActivity
import com.fenvivia.app.R
import com.fenvivia.app.adpter.MyCourseAdapter
import com.fenvivia.app.bean.study.PurchasedCourseBean
import com.fenvivia.app.ui.study.StudyDetailActivity
import com.fenvivia.app.ui.study.videmodel.StudyViewModel

class MyCourseActivity : BaseActivity() {

    private val mAdapter: MyCourseAdapter by lazy { MyCourseAdapter(null) }
    private val mViewModel: StudyViewModel by lazy { createViewModel(StudyViewModel::class) }

    override fun initView() {
        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton()
            .setOnClickListener { finish() }
        findViewById<QMUITopBar>(R.id.topBar).setTitle(getString(R.string.my_course))
        findViewById<RecyclerView>(R.id.rv_my_course).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_my_course).adapter = mAdapter
        // The refresh only re-requests data; the spinner is cleared in the observer when the
        // result arrives.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            mViewModel.getPurchasedCourses()
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            with(adapter.getItem(position) as PurchasedCourseBean) {
                // Index 0 is safe here because the observer only passes courses with a non-empty
                // classBeanList to the adapter.
                StudyDetailActivity.newInstance(mContext, this.classBeanList[0].classes.id.toString())
            }
        }
    }

    override fun initData() {
        // Inflated once with no parent, and the same view is reused on every emission.
        val mEmptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_study, null)
        mLoadingDialog.show()
        mViewModel.getPurchasedCourses()
        // LiveData gives an active observer its latest value, so a result set by the request above
        // is still delivered.
        mViewModel.purchasedCourse.observe(this, object : Observer<List<PurchasedCourseBean>> {
            override fun onChanged(t: List<PurchasedCourseBean>?) {
                mLoadingDialog.dismiss()
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                t?.let {
                    // Courses without any class cannot be opened, so they are left out
                    val list = arrayListOf<PurchasedCourseBean>()
                    for (bean in t) {
                        if (bean.classBeanList.isEmpty()) continue else list.add(bean)
                    }
                    mAdapter.setNewData(list)
                }
                // This runs on every emission, including when t is null and the adapter's data is
                // left as it was.
                mAdapter.setEmptyView(mEmptyView)
            }
        })
    }

    companion object {

        /**
         * Starts the screen with no extras, because it loads all its data itself.
         */
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, MyCourseActivity::class.java))
        }
    }


    override fun bindLayout(): Int = R.layout.activity_my_course
}
