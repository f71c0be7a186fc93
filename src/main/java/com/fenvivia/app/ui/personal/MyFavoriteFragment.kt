/*
 * Shows the user's favorites as either courses or news, chosen by an int type that newInstance
 * stores in the arguments. On lazy load, initView attaches the matching adapter and click
 * handlers, and initData registers LiveData observers on FavoritesViewModel and requests the first
 * load. Every reload goes through getFavoriteData, which shows the loading dialog; the list
 * observers dismiss it, stop the refresh spinner and replace the adapter data. Cancelling a
 * favorite from the dialog calls the view model, and its result triggers another reload; an event
 * with code 261 reloads too.
 */
package com.fenvivia.app.ui.personal

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.seldato.common.base.BaseLazyFragment
import com.seldato.common.base.EventMessage
import com.fenvivia.app.R
import com.fenvivia.app.adpter.FavoriteCourseAdapter
import com.fenvivia.app.adpter.FavoriteNewsAdapter
import com.fenvivia.app.bean.personal.FavoriteCourseBean
import com.fenvivia.app.bean.personal.FavoriteNewsBean
import com.fenvivia.app.ui.WebViewActivity
import com.fenvivia.app.ui.course.CourseDetailActivity
import com.fenvivia.app.ui.personal.viewmodel.FavoritesViewModel
import com.fenvivia.app.widget.FavoriteDialog

/**
 * 我的收藏页签
 */
class MyFavoriteFragment : BaseLazyFragment() {
    /**
     * These values pick the adapter and the view model request, and they are also sent to
     * cancelFavorites as the favorite type.
     */
    companion object {
        const val TYPE_COURSE = 1
        const val TYPE_NEWS = 2

        /**
         * The type is stored under "bundle_type" and mType reads it back, so a fragment built
         * without this factory gets 0 or null and matches neither branch.
         */
        fun newInstance(type: Int): MyFavoriteFragment {
            val fragment = MyFavoriteFragment()
            val bundle = Bundle()
            bundle.putInt("bundle_type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * One dialog instance is reused for every row; its cancel callback passes back the id that was
     * given to show and hands it to cancelFavorite.
     */
    private val mFavoriteDialog by lazy {
        FavoriteDialog().apply {
            isCancelable = true
            setClickListener(object : FavoriteDialog.ClickListener {
                override fun onCancelFavoriteClick(id: String) {
                    cancelFavorite(id)
                }
            })
        }
    }

    private val mViewModel by lazy { createViewModel(FavoritesViewModel::class)}

    private val mCourseAdapter by lazy { FavoriteCourseAdapter(null) }

    private val mNewsAdapter by lazy { FavoriteNewsAdapter(null) }

    private val mType by lazy {
        arguments?.getInt("bundle_type", 0)
    }

    /**
     * Views are set up before data is requested, so the adapter is attached when the first result
     * arrives.
     */
    override fun lazyLoad() {
        initView()
        initData()
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_my_favorites).layoutManager = LinearLayoutManager(
            mContext
        )
        when (mType) {
            TYPE_COURSE -> {
                requireView().findViewById<RecyclerView>(R.id.rv_my_favorites).adapter = mCourseAdapter
                // 我的收藏项目item点击事件
                mCourseAdapter.setOnItemClickListener { adapter, view, position ->
                    val bean = adapter.data[position] as FavoriteCourseBean?
                    bean?.obj?.let { model ->
                        // 进入课程详情
                        CourseDetailActivity.newInstance(mContext, model)
                    }
                }

                // For courses, the dialog receives the nested classes id through toString, so a
                // missing bean or id reaches the dialog as the text "null".
                mCourseAdapter.setOnItemChildClickListener { adapter, view, position ->
                    when (view.id) {
                        // 点击显示更多图标
                        R.id.img_show_more -> {
                            val bean = adapter.data[position] as FavoriteCourseBean?
                            mFavoriteDialog.show(childFragmentManager, TAG, bean?.obj?.classes?.id.toString())
                        }
                    }
                }
            }
            TYPE_NEWS -> {
                requireView().findViewById<RecyclerView>(R.id.rv_my_favorites).adapter = mNewsAdapter
                // 我的收藏项目item点击事件
                mNewsAdapter.setOnItemClickListener { adapter, view, position ->
                    val bean = adapter.data[position] as FavoriteNewsBean?
                    bean?.obj?.let { model ->
                        // 进入资讯详情
                        WebViewActivity.newInstance(
                            mContext,
                            true,
                            "https://www.learning.example/info?id=${model.id}"
                        )
                    }
                }

                // News rows pass the news object's own id instead of a nested one.
                mNewsAdapter.setOnItemChildClickListener { adapter, view, position ->
                    when (view.id) {
                        // 点击显示更多图标
                        R.id.img_show_more -> {
                            val bean = adapter.data[position] as FavoriteNewsBean?
                            mFavoriteDialog.show(childFragmentManager, TAG, bean?.obj?.id.toString())
                        }
                    }
                }
            }
        }

        // 下拉刷新
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            // Pull-to-refresh reuses the same loading path as the first load.
            getFavoriteData()
        }
    }

    private fun initData() {
        // 初始化收藏夹数据
        getFavoriteData()

        // 取消收藏
        mViewModel.cancelFavorites.observe(this, {
            // Any non-null result from a cancel triggers a full reload of the current list,
            // whatever it contains.
            if (it != null) {
                getFavoriteData()
            }
        })

        // 监听我的收藏课程
        mViewModel.favoritesCourseList.observe(this, { list ->
            mLoadingDialog.dismiss()
            // The spinner is cleared on every emission, including null ones.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            // A null emission keeps the previous rows, but the empty view is still replaced each
            // time.
            if (list != null) {
                mCourseAdapter.setNewData(list.result)
            }
            // A fresh empty view with a course-specific hint is inflated on every emission.
            val emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_study, null)
            emptyView.findViewById<TextView>(R.id.tv_hint).text = getString(R.string.favorite_courses_empty)
            mCourseAdapter.setEmptyView(emptyView)
        })
        // 监听我的收藏资讯
        mViewModel.favoritesNewsList.observe(this, { list ->
            mLoadingDialog.dismiss()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            if (list != null) {
                mNewsAdapter.setNewData(list.result)
            }
            val emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_study, null)
            emptyView.findViewById<TextView>(R.id.tv_hint).text = getString(R.string.favorite_news_empty)
            mNewsAdapter.setEmptyView(emptyView)
        })
    }

    /**
     * 获取收藏夹数据
     */
    private fun getFavoriteData() {
        // This dialog is dismissed only by the two list observers in initData.
        mLoadingDialog.show()
        when (mType) {
            TYPE_COURSE -> {
                mViewModel.getFavoriteCourseData()
            }
            TYPE_NEWS -> {
                mViewModel.getFavoriteNewsData()
            }
        }
    }

    /**
     * 取消收藏
     */
    fun cancelFavorite(id: String) {
        // The fragment's own type tells the view model which kind of favorite the id belongs to.
        when (mType) {
            TYPE_COURSE -> {
                mViewModel.cancelFavorites(TYPE_COURSE, id)
            }
            TYPE_NEWS -> {
                mViewModel.cancelFavorites(TYPE_NEWS, id)
            }
        }
    }

    override fun onReceiveEvent(event: EventMessage<*>) {
        super.onReceiveEvent(event)
        // Only code 261 reloads the list here; every event first goes to the base class handler.
        if (event.code == 261) {
            // 重新加载收藏夹数据
            getFavoriteData()
        }
    }

    /**
     * Returning true is what allows onReceiveEvent to be called.
     */
    override fun isRegisteredEventBus(): Boolean = true

    /**
     * The layout must contain rv_my_favorites and swipeRefresh, which are looked up through
     * requireView.
     */
    override fun bindLayout(): Int = R.layout.fragment_favorite
}
