/*
 * Fetches a user's orders, order details, refund details and the results of deleting or cancelling
 * orders through RetrofitHelper.api, and hands each outcome to the view layer through LiveData
 * fields. Every request goes through the base class's launch with a success block and a failure
 * block. The network call itself runs on Dispatchers.IO via withContext, and the LiveData is
 * assigned with .value after that call returns. No field is cleared between calls, so an observer
 * sees the latest result of each request type.
 */
package com.fenvivia.app.ui.shop.viewmodel

import androidx.lifecycle.MutableLiveData

import com.seldato.common.base.BaseViewModel
import com.fenvivia.app.MyApplication
import com.fenvivia.app.R
import com.fenvivia.app.bean.personal.OrderBean
import com.fenvivia.app.bean.personal.OrderDetailBean
import com.fenvivia.app.bean.shop.RefundDetailBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each request posts its result to one LiveData; any non-200 code or thrown failure posts null (for
 * deleteOrder, any failure but a 203), so observers must treat null as failure.
 */
class OrderViewModel : BaseViewModel() {

    /**
     * The element type is nullable so a failure can post null explicitly; an empty list returned
     * with code 200 still counts as success.
     */
    val orderList = MutableLiveData<List<OrderBean>?>()

    /**
     * Holds the localized text from R.string.delete_successfully rather than anything the server
     * returns.
     */
    val deleteOrder = MutableLiveData<Any>()

    /**
     * On code 200 this gets body.data from the cancel response.
     */
    val cancelOrder = MutableLiveData<String>()

    val orderDetail = MutableLiveData<OrderDetailBean>()

    val refundDetail = MutableLiveData<RefundDetailBean>()

    fun getOrder() {
        launch({
            val body = withContext(Dispatchers.IO) { RetrofitHelper.api.getOrderList() }
            orderList.value = if (body.code == 200) body.data else null
        }, {
            // The value returned by requestFailed is not used here; only deleteOrder reads its
            // code.
            ThrowableDispose.requestFailed(it)
            orderList.value = null
        })
    }

    fun deleteOrder(id: String) {
        launch({
            withContext(Dispatchers.IO) { RetrofitHelper.api.deleteOrder(id) }
            // A normal return (the server answers 203) means the order was deleted and posts the
            // success text; a thrown failure posts null.
            deleteOrder.value = MyApplication.context.getString(R.string.delete_successfully)
        }, { throwable ->
            if (ThrowableDispose.requestFailed(throwable).code == 203) {
                // A 203 that arrives as a thrown failure posts the same text as a normal return,
                // so observers cannot tell the two paths apart.
                deleteOrder.value = MyApplication.context.getString(R.string.delete_successfully)
            } else {
                deleteOrder.value = null
            }
        })
    }

    fun cancelOrder(orderNo: String) {
        launch({
            val body = withContext(Dispatchers.IO) { RetrofitHelper.api.cancelOrder(orderNo) }
            cancelOrder.value = if (body.code == 200) body.data else null
        }, {
            ThrowableDispose.requestFailed(it)
            cancelOrder.value = null
        })
    }

    fun getOrderDetail(id: String) {
        launch({
            val body = withContext(Dispatchers.IO) { RetrofitHelper.api.getOrderDetail(id) }
            orderDetail.value = if (body.code == 200) body.data else null
        }, {
            ThrowableDispose.requestFailed(it)
            orderDetail.value = null
        })
    }

    fun getRefundDetail(id: String) {
        launch({
            val body = withContext(Dispatchers.IO) { RetrofitHelper.api.getRefundDetail(id) }
            refundDetail.value = if (body.code == 200) body.data else null
        }, {
            // Refund failures go through getResponseThrowable rather than requestFailed, and its
            // result is not used.
            ThrowableDispose.getResponseThrowable(it)
            refundDetail.value = null
        })
    }
}
