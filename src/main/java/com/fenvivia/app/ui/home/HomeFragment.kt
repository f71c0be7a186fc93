/*
 * Home tab: fixed shortcuts to web pages and the mall, plus four images filled from the view
 * model's news list. Setup waits for lazyLoad, which wires the click listeners and then requests
 * news and observes the result. Each news update reloads the four images, and the click listeners
 * read the same LiveData value when tapped, so images and targets follow one list. Event codes 1
 * and 2 request the news again, and the observer picks up the result.
 */
package com.fenvivia.app.ui.home

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.seldato.common.base.BaseLazyFragment
import com.seldato.common.base.EventMessage
import com.seldato.common.utils.ImageLoadUtil
import com.fenvivia.app.R
import com.fenvivia.app.adpter.NewsAdapter
import com.fenvivia.app.bean.home.NewsBean
import com.fenvivia.app.ui.WebViewActivity
import com.fenvivia.app.ui.home.viewmodel.HomeViewModel
import kotlinx.android.synthetic.main.fragment_home.*

/**
 * @Description 首页
 */
class HomeFragment : BaseLazyFragment() {
    // Created on first access, which happens in initData or in a tap on a news image.
    private val mViewModel: HomeViewModel by lazy { createViewModel(HomeViewModel::class) }
    // Starts with no data.
    private val mAdapter: NewsAdapter = NewsAdapter(null)

    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_home
    }

    // Turns on event delivery, which onReceiveEvent handles.
    override fun isRegisteredEventBus(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Top padding equal to the status bar height keeps the content below the status bar.
        ll_background.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(mContext), 0, 0)
    }

    // Both view wiring and the first news request happen here, not in onViewCreated.
    override fun lazyLoad() {
        initView()
        initData()
    }

    private fun initView() {
        ll_home_exam.setOnClickListener { WebViewActivity.newInstance(mContext, "https://app.example/policy") }
        ll_home_book.setOnClickListener { WebViewActivity.newInstance(mContext, "https://app.example/treasure") }
        ll_home_note.setOnClickListener { WebViewActivity.newInstance(mContext, "https://app.example/note") }
        ll_home_shop.setOnClickListener { MallActivity.newInstance(mContext) }


        // A null item is ignored; otherwise the info page opens with the item's id, title and
        // content.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val newsBean = adapter.getItem(position) as NewsBean.Result?
            newsBean?.apply {
                WebViewActivity.newInstance(mContext, true, "https://app.example/info?id=" + newsBean.id, title, content)
            }
        }


        // Each fixed image opens the news item at the same index. Nothing happens while news has
        // no value yet, or no item at that index.
        img_home_new1.setOnClickListener {
            mViewModel.news.value?.getOrNull(0)?.let {
                WebViewActivity.newInstance(mContext, true, "https://app.example/info?id=" + it.id, it.title, it.content)
            }
        }
        img_home_new2.setOnClickListener {
            mViewModel.news.value?.getOrNull(1)?.let {
                WebViewActivity.newInstance(mContext, true, "https://app.example/info?id=" + it.id, it.title, it.content)
            }
        }
        img_home_new3.setOnClickListener {
            mViewModel.news.value?.getOrNull(2)?.let {
                // Only the id is passed here, without title or content.
                WebViewActivity.newInstance(mContext, true, "https://app.example/info?id=" + it.id)
            }
        }
        img_home_new4.setOnClickListener {
            // The fourth image opens the mall, and only when a fourth news entry exists.
            mViewModel.news.value?.getOrNull(3)?.let {
                MallActivity.newInstance(mContext)
            }

        }
    }

    private fun initData() {
        // Observing after the request still gets a value set before it, because LiveData gives its
        // latest value to a newly active observer.
        mViewModel.getNews()
        mViewModel.news.observe(this, Observer { news ->
            news?.let {
                // Indexes 0 to 3 map to the four fixed images; an image without an entry stays
                // empty.
                ImageLoadUtil.loadImage(mContext, news.getOrNull(0)?.cover, img_home_new1)
                ImageLoadUtil.loadImage(mContext, news.getOrNull(1)?.cover, img_home_new2)
                ImageLoadUtil.loadImage(mContext, news.getOrNull(2)?.cover, img_home_new3)
                ImageLoadUtil.loadImage(mContext, news.getOrNull(3)?.cover, img_home_new4)
            }

        })
    }

    override fun onReceiveEvent(event: EventMessage<*>) {
        super.onReceiveEvent(event)
        // Codes other than 1 and 2 only reach the base handler.
        when (event.code) {
            1 ->
                mViewModel.getNews()
            2 ->
                mViewModel.getNews()
        }
    }

}
