/*
 * Lists commodities in a two-column grid headed by a section title. initData shows a loading
 * dialog and requests the list; the observer closes the dialog, wraps each commodity in a
 * CommoditySection, puts the header in front when the list is not empty, and replaces the adapter
 * data. A tap on a section with a commodity opens its detail screen.
 */
package com.fenvivia.app.ui.home

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.aliyun.svideo.common.baseAdapter.decoration.GridItemDecoration
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.seldato.common.base.BaseActivity
import com.fenvivia.app.R
import com.fenvivia.app.adpter.CommodityAdapter
import com.fenvivia.app.bean.shop.CommoditySection
import com.fenvivia.app.ui.home.viewmodel.MallViewModel
import kotlinx.android.synthetic.main.activity_mall.*

/**
 * @Description 商城
 */
class MallActivity : BaseActivity() {
    private val mViewModel: MallViewModel by lazy { createViewModel(MallViewModel::class) }
    // Built on first access, with no initial data.
    private val mAdapter: CommodityAdapter by lazy {
        CommodityAdapter(
            null
        )
    }

    companion object {
        fun newInstance(context: Context) {
            val intent = Intent(context, MallActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_mall
    }

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle(getString(R.string.fenvivia_mall))

        mAdapter.setOnItemClickListener { adapter, _, position ->
            val commoditySection = adapter.data[position] as CommoditySection
            // Sections without a commodity, such as the header, do nothing when tapped.
            commoditySection.t?.let {
                CommodityDetailActivity.newInstance(this, it)
            }
        }

        // Transparent gaps of 15dp across and 18dp down; the first item is treated as a header and
        // gets no divider.
        val decoration = GridItemDecoration.Builder(this)
            .color(R.color.color_transparent)
            .horSize(QMUIDisplayHelper.dp2px(this, 15))
            .verSize(QMUIDisplayHelper.dp2px(this, 18))
            .isExistHead(true)
            .showHeadDivider(false)
            //最后一行显示分割线
            .showLastDivider(true)
            .build()
        rv_commodity.layoutManager = GridLayoutManager(this, 2)
        rv_commodity.addItemDecoration(decoration)
        rv_commodity.adapter = mAdapter
    }

    override fun initData() {
        mLoadingDialog.show()
        mViewModel.getCommodityList()
        mViewModel.commodityList.observe(this, Observer { result ->
            mLoadingDialog.dismiss()
            // A null result leaves the current list shown.
            result?.let {
                val dataList = mutableListOf<CommoditySection>()
                for (commodity in result.result) {
                    dataList.add(CommoditySection(commodity))
                }
                // For three commodities the list becomes four entries: header at 0, commodities at
                // 1 to 3. An empty result gets no header.
                if (dataList.size > 0) {
                    //若大于0，则添加分组头
                    dataList.add(0, CommoditySection(true, getString(R.string.hot_sellers)))
                }
                // Replaces all earlier data, so a repeated emission does not append.
                mAdapter.setNewData(dataList)
            }
        })
    }
}
