/*
 * Shows a list of courses in one of two modes, chosen by the factory used: a category mode keyed
 * by classifyId and a teacher mode keyed by uuid. lazyLoad sets up the views, sends the ViewModel
 * requests and then observes its LiveData. Each courseList emission is sorted by finish status,
 * then regrouped by course type into header and row items for CourseAdapter. Category mode also
 * loads a banner, and the recommend category adds limited-time offers with a countdown to the
 * first offer's end time. Taps on rows, offers and banner pages open CourseDetailActivity.
 */
package com.fenvivia.app.ui.course

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import cn.iwgang.countdownview.DynamicConfig

import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.seldato.common.base.BaseLazyFragment
import com.seldato.common.utils.DateUtil
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.R
import com.fenvivia.app.adpter.CourseAdapter
import com.fenvivia.app.adpter.CourseBannerAdapter
import com.fenvivia.app.adpter.LimitedTimeOfferAdapter
import com.fenvivia.app.bean.base.BasePageBean
import com.fenvivia.app.bean.course.CourseBannerBean
import com.fenvivia.app.bean.course.CourseBean
import com.fenvivia.app.bean.course.CourseMultipleItem
import com.fenvivia.app.bean.course.LimitedTimeOfferBean
import com.fenvivia.app.ui.course.viewmodel.CourseListViewModel
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.fragment_course_list.*

/**
 * 类描述 课程内容
 */

class CourseListFragment : BaseLazyFragment() {
    // Both adapters start with no data. Their lists are replaced later through setNewData, when
    // each LiveData emits.
    private val mAdapter: CourseAdapter by lazy { CourseAdapter(null) }
    private val mLimitedTimeAdapter: LimitedTimeOfferAdapter by lazy { LimitedTimeOfferAdapter(null) }
    private val mViewModel by lazy {
        createViewModel<CourseListViewModel>(CourseListViewModel::class)
    }
    // This is null for a teacher instance, because newTeacherInstance stores only the uuid.
    private val classifyId by lazy { arguments?.getString(CLASSIFY_ID) }
    private val uuid by lazy { arguments?.getString(UUID) }
    // Teacher mode is on when a uuid argument exists and is not empty. Every branch between
    // teacher and category loading tests this flag first.
    private val isTeacherIntro by lazy { !TextUtils.isEmpty(uuid) }
    // setData replaces this list on each emission. addHeader reads it, so addHeader must run only
    // after setData has stored the latest page.
    private var mDataList = arrayListOf<CourseBean>()
    // Holds the remaining countdown in milliseconds. Zero means the countdown has not started yet.
    // The interval listener keeps it up to date, so onResume can restart from the remaining time.
    private var mCountDownTime = 0L

    companion object {
        const val TYPE_RECOMMEND = ""     //推荐课程
        const val TYPE_GRADE_JUNIOR = "2" //初中年纪
        const val TYPE_GRADE_HIGH = "3"    //初高中上年级
        const val TYPE_GRADE_LANGUAGE = "4" //语言阅读

        /**
         * addHeader compares each course's classes.courseTypeId against these ids. A course whose
         * id matches none of the section ids gets no row.
         */
        const val TYPE_COURSE_GREAT = 14    //名师
        const val TYPE_COURSE_IMPROVE = 1   //提优课
        const val TYPE_COURSE_SPECIAL = 3   //专题课
        const val TYPE_COURSE_START = 15    //启航课
        const val TYPE_COURSE_ADVANCED = 16 //提高课
        private const val CLASSIFY_ID = "classifyId"
        private const val UUID = "uuid"
        /**
         * The fragment keeps only the category id. Comparing it with TYPE_RECOMMEND decides
         * whether offers load and how the last sections are grouped.
         */
        fun newInstance(classifyId: String): CourseListFragment {
            val fragment = CourseListFragment()
            val args = Bundle()
            args.putString(CLASSIFY_ID, classifyId)
            fragment.arguments = args
            return fragment
        }

        fun newTeacherInstance(uuid: String): CourseListFragment {
            val fragment = CourseListFragment()
            val args = Bundle()
            args.putString(UUID, uuid)
            fragment.arguments = args
            return fragment
        }
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_course_list
    }

    // initView runs first, so the adapters and listeners are attached before data arrives. Replies
    // that arrive before onObserve registers its observers are still delivered, because LiveData
    // hands its latest value to each new observer.
    override fun lazyLoad() {
        initView()
        initData()
        onObserve()
    }

    private fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        // Row taps do nothing when the item's t is null. A course with isFinished 0 shows a toast
        // instead of opening the details.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val courseMultipleItem = adapter.data[position] as CourseMultipleItem
            val t = courseMultipleItem.t
            t?.let {
                val classesBean = t.classes
                if (classesBean.isFinished == 0) {
                    ToastUtil.show(R.string.course_developing)
                } else {
                    CourseDetailActivity.newInstance(activity!!, t)
                }
            }

        }
        recyclerView.adapter = mAdapter
        rv_limited_time_offer.layoutManager = LinearLayoutManager(mContext)
        // The row and its 查看详情 button both open the course.
        val openOffer = BaseQuickAdapter.OnItemClickListener<LimitedTimeOfferBean, BaseViewHolder> { adapter, view, position ->
            val limitedTimeOffer = adapter.data[position]
            // Builds a new CourseBean that carries only the offer's classes and teacher. No other
            // field of the offer reaches the detail screen.
            val courseBean = CourseBean()
            courseBean.classes = limitedTimeOffer.classes
            courseBean.teacher = limitedTimeOffer.teacher
            CourseDetailActivity.newInstance(activity!!, courseBean)
        }
        mLimitedTimeAdapter.setOnItemClickListener(openOffer)
        // Child clicks pass mLimitedTimeAdapter explicitly, so the shared listener gets the typed
        // adapter it reads data from.
        mLimitedTimeAdapter.setOnItemChildClickListener { _, view, position -> openOffer.onItemClick(mLimitedTimeAdapter, view, position) }
        rv_limited_time_offer.adapter = mLimitedTimeAdapter
        // Repeats the initData requests for page 1 without showing the loading dialog. The
        // courseList observer stops the spinner when the reply arrives.
        swipe.setOnRefreshListener {
            if (isTeacherIntro) {
                mViewModel.getTeacherCourse(uuid, 1)
            } else {
                mViewModel.getBanner(classifyId)
                if (classifyId == TYPE_RECOMMEND) {
                    mViewModel.getRecommendList(1)
                    mViewModel.getLimitedTimeOffer()
                } else {
                    mViewModel.getSubjectList(classifyId.toString(), 1)
                }
            }
        }
        // Sets the initial visibility only. The offerCourseList observer later shows or hides both
        // views again, based on whether the list is empty.
        if (isTeacherIntro || classifyId != TYPE_RECOMMEND) {
            rl_limited_time_offer.visibility = View.GONE
            rv_limited_time_offer.visibility = View.GONE
        } else {
            rl_limited_time_offer.visibility = View.VISIBLE
            rv_limited_time_offer.visibility = View.VISIBLE
        }
    }

    private fun initData() {
        mLoadingDialog.show()
        // Teacher mode hides the banner and disables pull-to-refresh, so only the teacher's course
        // list loads.
        if (isTeacherIntro) {
            banner.visibility = View.GONE
            swipe.isEnabled = false
            mViewModel.getTeacherCourse(uuid, 1)
        } else {
            mViewModel.getBanner(classifyId)
            if (classifyId == TYPE_RECOMMEND) {
                mViewModel.getRecommendList(1)
                mViewModel.getLimitedTimeOffer()
            } else {
                mViewModel.getSubjectList(classifyId.toString(), 1)
            }
        }
    }

    private fun onObserve() {
        // Stops the refresh spinner, closes the dialog and ends any load-more state on every
        // emission, null included. A null value leaves the current list on screen.
        mViewModel.courseList.observe(this, Observer<BasePageBean<CourseBean>?> {
            swipe.isRefreshing = false
            mLoadingDialog.dismiss()
            mAdapter.loadMoreComplete()
            it?.let { bean -> setData(bean) }
        })
        mViewModel.offerCourseList
            .observe(this, Observer<List<LimitedTimeOfferBean>?> {
                if (!it.isNullOrEmpty()) {
                    rl_limited_time_offer.visibility = View.VISIBLE
                    rv_limited_time_offer.visibility = View.VISIBLE
                    mLimitedTimeAdapter.setNewData(it)
                    // The countdown uses only the first offer's endTime, even when the list holds
                    // several offers.
                    setPromotionsCountDown(it[0].activity.endTime)
                } else {
                    rl_limited_time_offer.visibility = View.GONE
                    rv_limited_time_offer.visibility = View.GONE
                }
            })
        mViewModel.banner.observe(this, Observer<List<CourseBannerBean>?> {
            // Each emission rebuilds the banner with a new adapter and indicator settings. Clicks
            // index into the list from that same emission.
            it?.let { list ->
                banner.addBannerLifecycleObserver(this)
                    .setAdapter(CourseBannerAdapter(list))
                    .setIndicator(RectangleIndicator(mContext))
                    .setIndicatorSelectedColor(mContext.getColor(R.color.color_white))
                    .setIndicatorNormalColor(mContext.getColor(R.color.color_text_999))
                    .setIndicatorSelectedWidth(QMUIDisplayHelper.dp2px(mContext, 14))
                    .setIndicatorNormalWidth(QMUIDisplayHelper.dp2px(mContext, 6))
                    .setIndicatorHeight(QMUIDisplayHelper.dp2px(mContext, 4))
                    .setOnBannerListener(object : OnBannerListener<Any> {
                        override fun OnBannerClick(data: Any?, position: Int) {
                            val bannerBean = list[position]
                            CourseDetailActivity.newInstance(activity!!, bannerBean.classBean)
                        }
                    })

            }
        })

    }

    private fun setPromotionsCountDown(endTime: String) {
        // Runs only while no countdown has started. Later offer emissions do not reset the timer.
        // Example: an endTime 3 hours ahead gives 10,800,000 ms, and an endTime 5 days ahead gives
        // 432,000,000 ms, which is capped to 360,000,000 ms.
        if (mCountDownTime == 0L) {
            mCountDownTime =
                DateUtil.stringToLong(endTime, "yyyy-MM-dd HH:mm:ss") - System.currentTimeMillis()
            if (mCountDownTime > 360000000L) {//倒计时最多显示100小时
                mCountDownTime = 360000000L
            }
            // Days are folded into hours, so a capped value shows as 100 hours rather than as 4
            // days and 4 hours.
            coutdownview.dynamicShow(
                DynamicConfig.Builder().setConvertDaysToHours(true).setShowDay(false).build()
            )
            // Saves the remaining time once per second, so a stop and a later restart resume from
            // where the countdown was.
            coutdownview.setOnCountdownIntervalListener(1000L) { cv, remainTime -> mCountDownTime = remainTime }
            coutdownview.start(mCountDownTime)
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts the view from the saved remaining time each time the fragment becomes visible
        // again.
        coutdownview.start(mCountDownTime)
    }

    /**
     * 设置数据，区分推荐课程和其他课程
     * @param basePageBean BasePageBean<CourseBean>
     */
    private fun setData(basePageBean: BasePageBean<CourseBean>) {
        // Replaces the previous page instead of appending to it. The shown callers always request
        // page 1.
        mDataList = basePageBean.result as ArrayList<CourseBean>
        // sortByDescending uses a stable sort and places null isFinished values after all non-null
        // values.
        if (mDataList.size > 1) {
            //按 isFinished 降序排列，isFinished 为 0 的排在最后
            mDataList.sortByDescending { it.classes?.isFinished }
        }
        // Each emission rebuilds the full sectioned list from mDataList and hands it to the
        // adapter in one call.
        mAdapter.setNewData(addHeader())
    }

    /**
     * 添加head信息
     * @return ArrayList<CourseMultipleItem>
     */
    private fun addHeader(): ArrayList<CourseMultipleItem> {
        // Sections always appear in a fixed order: great teacher, improve and special, then either
        // interest or start and advanced. Within a section, rows keep the sorted order from
        // setData.
        val data = arrayListOf<CourseMultipleItem>()
        //名师课程
        val greatTeacherPrograms = arrayListOf<CourseMultipleItem>()
        mDataList.forEach {
            if (it.classes.courseTypeId == TYPE_COURSE_GREAT) {
                // Great-teacher rows use GREAT_TEACHER and all other rows use COMMON_TEACHER. The
                // (true, title) constructor builds a section header.
                greatTeacherPrograms.add(CourseMultipleItem(CourseMultipleItem.GREAT_TEACHER, it))
            }
        }
        // A header is added only when its section has at least one course, so the list never shows
        // an empty heading.
        if (greatTeacherPrograms.size > 0) {
            data.add(CourseMultipleItem(true, getString(R.string.great_teacher)))
            data.addAll(greatTeacherPrograms)
        }
        //提优课程
        val improveClassPrograms = arrayListOf<CourseMultipleItem>()
        mDataList.forEach {
            if (it.classes.courseTypeId == TYPE_COURSE_IMPROVE) {
                improveClassPrograms.add(CourseMultipleItem(CourseMultipleItem.COMMON_TEACHER, it))
            }
        }
        if (improveClassPrograms.size > 0) {
            data.add(CourseMultipleItem(true, getString(R.string.improve_class)))
            data.addAll(improveClassPrograms)
        }
        //专题课程
        val specialClassPrograms = arrayListOf<CourseMultipleItem>()
        mDataList.forEach {
            if (it.classes.courseTypeId == TYPE_COURSE_SPECIAL) {
                specialClassPrograms.add(CourseMultipleItem(CourseMultipleItem.COMMON_TEACHER, it))
            }
        }
        if (specialClassPrograms.size > 0) {
            data.add(CourseMultipleItem(true, getString(R.string.special_class)))
            data.addAll(specialClassPrograms)
        }

        // The recommend category merges types 15 and 16 under one interest header. Example: types
        // [1, 15, 14, 16] give the great header, 14, the improve header, 1, the interest header,
        // then 15 and 16.
        if (classifyId == TYPE_RECOMMEND) {
            //兴趣课程 15启航课,16 提高课
            val interestClassPrograms = arrayListOf<CourseMultipleItem>()
            mDataList.forEach {
                if (it.classes.courseTypeId == TYPE_COURSE_START || it.classes.courseTypeId == TYPE_COURSE_ADVANCED) {
                    interestClassPrograms.add(CourseMultipleItem(CourseMultipleItem.COMMON_TEACHER, it))
                }
            }
            if (interestClassPrograms.size > 0) {
                data.add(CourseMultipleItem(true, getString(R.string.interest_class)))
                data.addAll(interestClassPrograms)
            }
        } else {
            // Other categories give start and advanced courses separate headers, with start
            // courses first.
            val startCoursePrograms = arrayListOf<CourseMultipleItem>()
            mDataList.forEach {
                if (it.classes.courseTypeId == TYPE_COURSE_START) {
                    startCoursePrograms.add(CourseMultipleItem(CourseMultipleItem.COMMON_TEACHER, it))
                }
            }
            if (startCoursePrograms.size > 0) {
                data.add(CourseMultipleItem(true, getString(R.string.start_class)))
                data.addAll(startCoursePrograms)
            }
            val advancedCoursePrograms = arrayListOf<CourseMultipleItem>()
            mDataList.forEach {
                if (it.classes.courseTypeId == TYPE_COURSE_ADVANCED) {
                    advancedCoursePrograms.add(CourseMultipleItem(CourseMultipleItem.COMMON_TEACHER, it))
                }
            }
            if (advancedCoursePrograms.size > 0) {
                data.add(CourseMultipleItem(true, getString(R.string.advanced_class)))
                data.addAll(advancedCoursePrograms)
            }
        }
        // A list with no matching course types comes back empty, and the adapter then shows no
        // rows.
        return data
    }
}
