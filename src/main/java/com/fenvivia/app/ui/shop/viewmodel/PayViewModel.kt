/*
 * Requests payment orders, coupon selections and repeat payments from the backend, and publishes
 * each result through its own LiveData for the UI to observe. Each public method runs its Retrofit
 * call on the IO dispatcher inside BaseViewModel's launch. After withContext returns, it sets the
 * payload when the response code is 200, or null otherwise. On an error, it passes the throwable
 * to ThrowableDispose.requestFailed and also sets null, so observers get null for a non-200 code
 * and for a failure alike. The four streams are independent, and no call depends on another having
 * run first.
 */
package com.fenvivia.app.ui.shop.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.seldato.common.base.BaseViewModel
import com.fenvivia.app.bean.shop.PayInfoBean
import com.fenvivia.app.bean.shop.SelectCouponBean
import com.fenvivia.app.bean.shop.ShopBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class PayViewModel : BaseViewModel() {

    /**
     * Holds the parsed WeChat payment parameters.
     */
    var weChatPay: MutableLiveData<PayInfoBean> = MutableLiveData()
    var aliPay: MutableLiveData<String> = MutableLiveData()
    var selectCouponBean: MutableLiveData<SelectCouponBean> = MutableLiveData()
    var payAgain: MutableLiveData<String> = MutableLiveData()

    fun getWeChatPayOrder(bean: ShopBean){
        launch({
            // The whole ShopBean is serialized by Gson as the JSON request body.
            val body = Gson().toJson(bean).toRequestBody("application/json".toMediaTypeOrNull())
            val response = withContext(Dispatchers.IO) { RetrofitHelper.api.wechatPay(body) }
            if (response.code == 200 ) {
                // response.data is parsed a second time by Gson into PayInfoBean before it is
                // published.
                weChatPay.value = Gson().fromJson(response.data, PayInfoBean::class.java)
            }else{
                weChatPay.value = null
            }
        },{
            ThrowableDispose.requestFailed(it)
            weChatPay.value = null
        })
    }
    fun getAliPayOrder(bean: ShopBean){
        launch({
            val body = Gson().toJson(bean).toRequestBody("application/json".toMediaTypeOrNull())
            val response = withContext(Dispatchers.IO) { RetrofitHelper.api.aliPay(body) }
            if (response.code == 200) {
                // Unlike the WeChat path, the data is passed through without any parsing.
                aliPay.value = response.data

            }else{
                aliPay.value = null
            }
        },{
            ThrowableDispose.requestFailed(it)
            aliPay.value = null
        })
    }
    fun selectCoupon(classId:String,couponHistoryId:String){
        launch({
            val response = withContext(Dispatchers.IO) { RetrofitHelper.api.selectCoupon(classId,couponHistoryId) }
            if (response.code == 200) {
                selectCouponBean.value = response.data
            }else{
                selectCouponBean.value =null
            }
        },{
            ThrowableDispose.requestFailed(it)
            selectCouponBean.value  =null
        })
    }

    /**
     * orderNo and payType are forwarded unchanged to continuePay.
     */
    fun payAgain(orderNo:String,payType: Int){
        launch({
            val response = withContext(Dispatchers.IO) { RetrofitHelper.api.continuePay(orderNo,payType) }
            if (response.code == 200) {
                payAgain.value = response.data
            }else{
                payAgain.value =null
            }
        },{
            ThrowableDispose.requestFailed(it)
            payAgain.value  =null
        })
    }
}
