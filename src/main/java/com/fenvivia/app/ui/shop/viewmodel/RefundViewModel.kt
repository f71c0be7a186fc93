/*
 * Sends course and commodity refund requests and exposes each server response code through its own
 * LiveData. Each method builds a RefundBean, serializes it with Gson into a JSON body, and calls
 * the matching RetrofitHelper API on Dispatchers.IO inside BaseViewModel's launch. The matching
 * LiveData gets the response code, or null after ThrowableDispose handles a throwable.
 */
package com.fenvivia.app.ui.shop.viewmodel

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.seldato.common.base.BaseViewModel
import com.fenvivia.app.bean.shop.RefundBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class RefundViewModel : BaseViewModel() {

    /**
     * Holds the latest course refund response code, or null after a failed request.
     */
    var courseRefund: MutableLiveData<Int> = MutableLiveData()
    var commodityRefund: MutableLiveData<Int> = MutableLiveData()

    /**
     * 课程退款
     */
    fun courseRefund(
        orderNo: String,
        totalAmount: Double,
        refundFee: Double,
        notSeenNum: String
    ) {
        launch({
            val refundBean = RefundBean()
            refundBean.orderNo = orderNo
            // The order number doubles as the refund number, so repeat requests for one order
            // carry the same refund number.
            refundBean.outRefundNo = orderNo
            refundBean.reason = ""
            refundBean.totalAmount = totalAmount
            refundBean.refundFee = refundFee
            refundBean.notSeenNum = notSeenNum
            val body = RequestBody.create(
                "application/json".toMediaTypeOrNull(),
                Gson().toJson(refundBean)
            )
            val result =
                withContext(Dispatchers.IO) {
                    RetrofitHelper.api.courseRefund(body)
                }
            // Runs only after the IO call returns.
            courseRefund.value = result.code
        }, {
            ThrowableDispose.requestFailed(it)
            courseRefund.value = null
        })
    }

    /**
     * 商品退款
     */
    fun commodityRefund(
        orderNo: String
    ) {
        launch({
            // Unlike the course refund, no amounts or unseen count are set here.
            val refundBean = RefundBean()
            refundBean.orderNo = orderNo
            refundBean.outRefundNo = orderNo
            refundBean.reason = ""
            val body = RequestBody.create(
                "application/json".toMediaTypeOrNull(),
                Gson().toJson(refundBean)
            )
            val result =
                withContext(Dispatchers.IO) {
                    RetrofitHelper.api.commodityRefund(body)
                }
            commodityRefund.value = result.code
        }, {
            ThrowableDispose.requestFailed(it)
            commodityRefund.value = null
        })
    }
}
