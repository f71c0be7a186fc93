/*
 * Shows one tab of the user's orders. The tab is chosen by the type given to newInstance, and the
 * rows are filtered from the full list that OrderViewModel loads. Nothing happens until lazyLoad,
 * which sets up the list, the observers, swipe-to-refresh and handleOrder. Each observer dismisses
 * the shared loading dialog. Cancelling or deleting goes through a confirmation dialog and then
 * the view model. After a successful cancel or delete, or a RESULT_OK from the pay or detail
 * screen, getOrder runs again, so the list is refetched rather than edited in place.
 */
package com.fenvivia.app.ui.shop

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.seldato.common.base.BaseLazyFragment
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.R
import com.fenvivia.app.adpter.OrderAdapter
import com.fenvivia.app.bean.personal.OrderBean
import com.fenvivia.app.ui.shop.viewmodel.OrderViewModel
import com.fenvivia.app.widget.OrderDialog

class OrderFragment : BaseLazyFragment() {

    companion object {
        /**
         * These values are matched in lazyLoad's when. A type outside 1 to 4 leaves the adapter's
         * data unchanged.
         */
        const val TYPE_ALL = 1
        const val TYPE_UNPAID = 2
        const val TYPE_PAID = 3
        const val TYPE_CANCELED = 4

        fun newInstance(type: Int): OrderFragment {
            return OrderFragment().apply {
                arguments = Bundle().apply {
                    // The boxed Int is read back with getInt under the same key in lazyLoad.
                    putSerializable("bundle_type", type)
                }
            }
        }

        /**
         * Both request codes lead to the same refetch in onActivityResult when the result is
         * RESULT_OK.
         */
        private const val REQUEST_CODE_PAY = 2
        private const val REQUEST_CODE_DETAIL = 256
    }

    internal val mViewModel: OrderViewModel by lazy { createViewModel(OrderViewModel::class) }
    private val mAdapter: OrderAdapter by lazy { OrderAdapter(null) }
    /**
     * Built once, on first use, and then reused. The id handed to show comes back in
     * onPositiveClick.
     */
    private val mDeleteOrderDialog by lazy {
        OrderDialog().apply {
            setCancelable(true)
            initDialog(
                this@OrderFragment.getString(R.string.delete_order),
                this@OrderFragment.getString(R.string.confirm_delete_order)
            )
            setClickListener(object : OrderDialog.ClickListener {
                override fun onNegativeClick() {
                    dismiss()
                }

                override fun onPositiveClick(id: String) {
                    dismiss()
                    // The loading dialog is dismissed by the deleteOrder observer, whatever the
                    // result.
                    mLoadingDialog.show()
                    mViewModel.deleteOrder(id)
                }
            })
        }
    }
    private val mCancelOrderDialog by lazy {
        OrderDialog().apply {
            setCancelable(true)
            initDialog(
                this@OrderFragment.getString(R.string.cancel_order),
                this@OrderFragment.getString(R.string.confirm_cancel_order)
            )
            setClickListener(object : OrderDialog.ClickListener {
                override fun onNegativeClick() {
                    dismiss()
                }

                // For cancel, this id is the order's orderNo. Delete passes order.id instead.
                override fun onPositiveClick(id: String) {
                    dismiss()
                    mLoadingDialog.show()
                    mViewModel.cancelOrder(id)
                }
            })
        }
    }

    override fun bindLayout(): Int = R.layout.fragment_order

    override fun lazyLoad() {
        // Views are looked up through requireView, so this needs the fragment's view to exist.
        val rvOrder: RecyclerView = requireView().findViewById(R.id.rv_order)
        rvOrder.layoutManager = LinearLayoutManager(mContext)
        rvOrder.adapter = mAdapter
        // The dialog shown here is dismissed by the orderList observer.
        mLoadingDialog.show()
        mViewModel.getOrder()
        mViewModel.orderList.observe(this, Observer { orderList ->
            mLoadingDialog.dismiss()
            // This stops the refresh spinner after the first load as well as after a swipe.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setRefreshing(false)
            // A null list keeps the current rows, but the empty view is still set below.
            if (null != orderList) {
                val list: MutableList<OrderBean?> = ArrayList()
                // Filter by the tab type; order flag: 0 unpaid, 1 paid, 2 cancelled
                when (arguments?.getInt("bundle_type")) {
                    // The all tab shows the list as received, without a copy.
                    TYPE_ALL -> {
                        mAdapter.setNewData(orderList)
                    }
                    TYPE_UNPAID -> {
                        // For example, on the unpaid tab, orders with flags 0, 1, 0 give two rows,
                        // in their original order.
                        for (orderBean in orderList) {
                            if (orderBean.order.flag == 0) {
                                list.add(orderBean)
                            }
                        }
                        mAdapter.setNewData(list)
                    }
                    TYPE_PAID -> {
                        for (orderBean in orderList) {
                            if (orderBean.order.flag == 1) {
                                list.add(orderBean)
                            }
                        }
                        mAdapter.setNewData(list)
                    }
                    TYPE_CANCELED -> {
                        for (orderBean in orderList) {
                            if (orderBean.order.flag == 2) {
                                list.add(orderBean)
                            }
                        }
                        mAdapter.setNewData(list)
                    }
                }
            }
            // This runs on every emission, so an empty filtered tab shows the empty-order layout.
            mAdapter.setEmptyView(R.layout.layout_empty_order, requireView().findViewById<RecyclerView>(R.id.rv_order))
        })
        // A swipe refetches without showing the loading dialog. The spinner is stopped by the
        // orderList observer.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener { mViewModel.getOrder() }

        handleOrder()
    }

    private fun handleOrder() {
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val orderBean = adapter.data[position] as OrderBean
            // A null goodsSku marks a course order. Any other order is treated as a commodity
            // order.
            if (orderBean.goodsSku == null) {
                CourseOrderDetailActivity.newInstance(this@OrderFragment, orderBean, REQUEST_CODE_DETAIL)
            } else {
                CommodityOrderDetailActivity.newInstance(this@OrderFragment, orderBean, REQUEST_CODE_DETAIL)
            }
        }

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val orderBean = adapter.data[position] as OrderBean
            when (view.id) {
                // Repurchase starts a new order screen from the context and expects no result
                // back.
                R.id.btn_order_repurchase -> {
                    if (orderBean.goodsSku == null) {
                        CourseOrderActivity.newInstance(mContext, orderBean.lecture)
                    } else {
                        CommodityOrderActivity.newInstance(mContext, orderBean.goodsSku)
                    }
                }
                R.id.btn_order_pay -> {
                    // The pay screen is started for a result, so a successful payment refreshes
                    // the list.
                    PayAgainActivity.newInstance(this@OrderFragment, orderBean, REQUEST_CODE_PAY)
                }
                R.id.btn_order_detail -> {
                    if (orderBean.goodsSku == null) {
                        CourseOrderDetailActivity.newInstance(this@OrderFragment, orderBean, REQUEST_CODE_DETAIL)
                    } else {
                        CommodityOrderDetailActivity.newInstance(this@OrderFragment, orderBean, REQUEST_CODE_DETAIL)
                    }
                }
                R.id.btn_order_cancel -> {
                    // If the dialog is already showing, nothing happens, so quick repeated taps
                    // cannot show it twice.
                    if (mCancelOrderDialog.dialog != null && mCancelOrderDialog.dialog!!.isShowing) {
                        return@setOnItemChildClickListener
                    }
                    mCancelOrderDialog.show(parentFragmentManager, TAG, orderBean.order.orderNo)
                }
                R.id.btn_order_delete -> {
                    if (mDeleteOrderDialog.dialog != null && mDeleteOrderDialog.dialog!!.isShowing) {
                        return@setOnItemChildClickListener
                    }
                    mDeleteOrderDialog.show(parentFragmentManager, TAG, orderBean.order.id)
                }
            }
        }

        // The loading dialog is dismissed on any emission. Only a non-null result shows the toast
        // and refetches.
        mViewModel.deleteOrder.observe(this, Observer { result ->
            mLoadingDialog.dismiss()
            if (null != result) {
                ToastUtil.show(R.string.order_delete_successfully)
                mViewModel.getOrder()
            }
        })

        mViewModel.cancelOrder.observe(this, Observer { result ->
            mLoadingDialog.dismiss()
            if (null != result) {
                ToastUtil.show(R.string.order_cancelled_successfully)
                mViewModel.getOrder()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK leaves the list as it is.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_PAY -> mViewModel.getOrder()
                REQUEST_CODE_DETAIL -> mViewModel.getOrder()
            }
        }
    }
}
